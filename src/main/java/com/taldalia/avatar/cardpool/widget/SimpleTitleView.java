/*
 * A LinearLayout that fills itself with the at_cardpool_title_simple layout from whichever of its
 * three constructors runs, so it can be used from code or from XML.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldalia.avatar.R;

public class SimpleTitleView extends LinearLayout {
	public SimpleTitleView(Context context) {
		super(context);
		init();
	}

	public SimpleTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		// Inflating with this view as root adds the layout's views directly as children of this
		// LinearLayout.
		inflate(getContext(), R.layout.at_cardpool_title_simple, this);
	}
}
