package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Common base for app-list rows: a RelativeLayout that also implements DataBindable, so adapters
 * can bind each row type alike.
 */
public abstract class AppListBaseView extends RelativeLayout implements DataBindable {

	public AppListBaseView(Context context) {
		super(context);
	}

	public AppListBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppListBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
