/*
 * Specializes LoadingLayout2 by supplying its content: the inflateContent hook fills this view
 * from the at_loading_common layout, while the constructors simply pass through to the parent.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.taldalia.avatar.R;

public class LoadingLayout extends LoadingLayout2 {

	public LoadingLayout(Context context) {
		super(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateContent() {
		inflate(getContext(), R.layout.at_loading_common, this);
	}

}
