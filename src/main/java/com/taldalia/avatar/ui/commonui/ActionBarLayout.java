/*
 * Builds a reusable title bar by inflating R.layout.acui_actionbar into this vertical LinearLayout
 * and keeping references to its back area, title, action area and divider. Every constructor runs
 * initView, so the child fields are set before any public method can be called. Callers then set
 * it up through the setters and the hide/show methods. Each of these only changes the visibility,
 * text, image or click listener of one of the looked-up children.
 */
package com.taldalia.avatar.ui.commonui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

/**
 * @description Action Bar Layout
 */
public class ActionBarLayout extends LinearLayout { 
	LinearLayout backLayout;
	ImageView backIcon;
	TextView titleView;
	LinearLayout actionLayout;
	TextView actionText;
	ImageView actionIcon;
	View divider;

	public ActionBarLayout(Context context) {
		super(context);
		initView();
	}

	public ActionBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ActionBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Inflating with this as the root attaches the layout's views as children, which is why
	 * findViews can look them up on this view afterwards.
	 */
	private void initView() {
		inflate(getContext(), R.layout.acui_actionbar, this);
		setOrientation(VERTICAL);

		findViews();
	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.lyt_back);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		actionLayout = (LinearLayout) findViewById(R.id.lyt_action);
		actionText = (TextView) findViewById(R.id.tv_action);
		actionIcon = (ImageView) findViewById(R.id.iv_action);
		
		divider = (View)findViewById(R.id.liner);
	}

	/**
	 * Hides only the icon. Unlike hideBack, backLayout stays visible and keeps any click listener.
	 */
	public void hideBackIcon() {
		backIcon.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		setTitleWithBack(title, null);
	}

	/**
	 * A null argument leaves the current title or back listener untouched, so setTitle(title)
	 * keeps a back listener set by an earlier call.
	 */
	public void setTitleWithBack(String titleStr, OnClickListener backListener) {
		if (titleStr != null) {
			titleView.setText(titleStr);
		}
		if (backListener != null) {
			backLayout.setOnClickListener(backListener);
		}
	}

	public void setActionText(String str, OnClickListener onClickListener) {
		setActionWith(str, -1, onClickListener);
	}

	public void setActionIcon(int iconResId, OnClickListener onClickListener) {
		setActionWith(null, iconResId, onClickListener);
	}

	/**
	 * Text and icon are shown only when given. An empty string skips the text, and an id of zero
	 * or less skips the icon (setActionText passes -1). Nothing here hides a part, so a text or
	 * icon shown by an earlier call stays visible with its old content.
	 */
	public void setActionWith(String str, int iconResId, OnClickListener onClickListener) {
		actionLayout.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(str)) {
			actionText.setVisibility(View.VISIBLE);
			actionText.setText(str);
		}
		if (iconResId > 0) {
			actionIcon.setVisibility(View.VISIBLE);
			actionIcon.setImageResource(iconResId);
		}
		
		if (onClickListener != null) {
			actionLayout.setOnClickListener(onClickListener);
		}
	}


	public void hideAction() {
		actionLayout.setVisibility(View.GONE);
	}

	public void hideBack() {
		backLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void hideDivider() {
		divider.setVisibility(View.GONE);
	}
	
	public void showDivider() {
		divider.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as the text branch of setActionWith, but the action click listener stays as it was.
	 */
	public void setActionName(String str) {
		actionLayout.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(str)) {
			actionText.setVisibility(View.VISIBLE);
			actionText.setText(str);
		}
		
	}
}
