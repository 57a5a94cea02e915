/*
 * A LinearLayout that keeps the Context passed to whichever constructor built it in a field. reset
 * and recycle have empty bodies, so calling them changes nothing.
 */
package com.taldalia.avatarlauncher.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemeLinearLayout extends LinearLayout{
	Context context;

	public ThemeLinearLayout(Context context) {
		super(context);
		setContext(context);
	}

	public ThemeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

    public void reset(){

    }

    public void recycle(){

    }


}
