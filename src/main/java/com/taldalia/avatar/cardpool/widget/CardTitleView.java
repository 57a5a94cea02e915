/*
 * A FrameLayout that fills itself once with the at_card_title layout; both shorter constructors
 * chain into the three-argument one, which calls init.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taldalia.avatar.R;

public class CardTitleView extends FrameLayout {
	public CardTitleView(Context context) {
		this(context, null);
	}

	public CardTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// Inflating with this view as root attaches the layout's views directly as children of
		// this frame.
		inflate(getContext(), R.layout.at_card_title, this);
	}
}
