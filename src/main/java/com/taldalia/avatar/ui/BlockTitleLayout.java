/*
 * Builds a section header row from the at_block_title layout: a title, an optional leading icon, a
 * clickable action area holding text and/or an icon, and a clickable "more" area. Construction
 * inflates the layout and binds the child views, so the setters can assume those fields are set.
 * The action and more areas share one divider. The methods that toggle those areas recompute it,
 * so it appears only when both are visible.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class BlockTitleLayout extends FrameLayout {
	ImageView icon;
	TextView title;
	LinearLayout actionLayout;
	ImageView actionIcon;
	TextView actionText;
	View divider;
	LinearLayout moreLayout;

	/**
	 * Looks up children of the inflated layout by id, so it must run after inflate; before that
	 * each lookup returns null.
	 */
	private void initViews() {
		icon = (ImageView) findViewById(R.id.iconIv);
		title = (TextView) findViewById(R.id.titleTv);
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		actionIcon = (ImageView) findViewById(R.id.actionIv);
		actionText = (TextView) findViewById(R.id.actionTv);
		divider = findViewById(R.id.divider);
		moreLayout = (LinearLayout) findViewById(R.id.blockMoreLayout);
	}

	public BlockTitleLayout(Context context) {
		super(context);
		init();
	}

	public BlockTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BlockTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all three constructors, so the view is populated however it is created, in code or
	 * from XML.
	 */
	private void init() {
		inflate(getContext(), R.layout.at_block_title, this);
		initViews();
	}

	/**
	 * A null or empty title is ignored, which leaves the previous text in place rather than
	 * blanking it.
	 */
	public void setTitle(String titleText) {
		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
		}
	}

	/**
	 * Valid resource ids are positive, so 0 or a negative value hides the icon. The divider is
	 * rechecked afterwards.
	 */
	public void setTitleIcon(int drawableId) {
		if (drawableId > 0) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(drawableId);
		} else {
			icon.setVisibility(View.GONE);
		}
		updateDividerVisibility();
	}

	public void setActionBtnClickListener(OnClickListener listener) {
		actionLayout.setOnClickListener(listener);

	}

	public void setActionBtn(String text) {
		actionLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(text)) {
			actionText.setVisibility(View.VISIBLE);
			actionText.setText(text);
		} else {
			actionText.setVisibility(View.GONE);
		}
	}

	public void setActionIcon(int drawableId, OnClickListener listener) {
		setActionTextAndIcon(null, drawableId, listener);
	}

	/**
	 * Passing -1 hides the action icon. The blue selector color is applied after the shared setup,
	 * so only this path recolors the text.
	 */
	public void setActionText(String text, OnClickListener listener) {
		setActionTextAndIcon(text, -1, listener);
		actionText.setTextColor(getResources().getColorStateList(
				R.color.theme_desc_color_blue_selector));
	}

	/**
	 * Always shows the action area, then shows each part only if it is given. For example,
	 * ("Edit", 0, l) shows the text, hides the icon and wires l to the whole area.
	 */
	public void setActionTextAndIcon(String text, int drawableId,
			OnClickListener listener) {
		actionLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(text)) {
			actionText.setVisibility(View.VISIBLE);
			actionText.setText(text);
		} else {
			actionText.setVisibility(View.GONE);
		}

		if (drawableId > 0) {
			actionIcon.setVisibility(View.VISIBLE);
			actionIcon.setImageResource(drawableId);
		} else {
			actionIcon.setVisibility(View.GONE);
		}

		actionLayout.setOnClickListener(listener);

		updateDividerVisibility();
	}

	public void setActionVisible(boolean visible) {
		actionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateDividerVisibility();
	}

	public void setMoreVisible(boolean visible) {
		moreLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateDividerVisibility();
	}

	public void setMoreBtn(OnClickListener listener) {
		moreLayout.setVisibility(View.VISIBLE);
		moreLayout.setOnClickListener(listener);
		updateDividerVisibility();
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE or GONE on either side hides the divider. For example,
	 * action VISIBLE and more GONE gives a GONE divider.
	 */
	private void updateDividerVisibility() {
		if (actionLayout.getVisibility() == View.VISIBLE
				&& moreLayout.getVisibility() == View.VISIBLE) {

			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
