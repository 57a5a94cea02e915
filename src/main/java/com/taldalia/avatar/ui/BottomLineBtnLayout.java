/*
 * A LinearLayout that inflates bottom_line_btn into itself, binds its icon and label, and offers
 * one setter to fill both.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class BottomLineBtnLayout extends LinearLayout {
	ImageView icon;
	TextView label;

	private void initViews() {
		icon = (ImageView) findViewById(R.id.iconIv);
		label = (TextView) findViewById(R.id.text);
	}

	public BottomLineBtnLayout(Context context) {
		super(context);
		init();
	}

	public BottomLineBtnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomLineBtnLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.bottom_line_btn, this);
		initViews();
	}

	/**
	 * The drawable is set as the icon's background, not its image source, and any text replaces
	 * the label. A drawable id of 0 clears the background.
	 */
	public void setTextAndBackground(String text, int drawableId) {
		label.setText(text);
		icon.setBackgroundResource(drawableId);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
