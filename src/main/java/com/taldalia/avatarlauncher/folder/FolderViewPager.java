package com.taldalia.avatarlauncher.folder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pager for the folder pages. Because canScroll always answers false, a sideways drag over a child
 * that could scroll still turns the page.
 */
public class FolderViewPager extends ViewPager {

	public FolderViewPager(Context context) {
		super(context);
	}

	public FolderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// child views are never treated as scrollable, so the pager always takes the swipe
		return false;
	}

}
