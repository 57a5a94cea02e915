/*
 * A ScrollView that claims gestures from its ancestors when they start and gives them back only in
 * long-click mode. On ACTION_DOWN it asks its parent chain not to intercept. On the first
 * ACTION_MOVE after setLongClickState(true), it lets them intercept again, so a long press
 * followed by a drag can be taken over by an outer view.
 */
package com.taldalia.avatarlauncher.folder.web;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class ScrollInterceptView extends ScrollView{
	
	private boolean longClickState;
	
	private PullToRefreshScrollView parentScrollView;

	public ScrollInterceptView(Context context) {
		super(context);
	}
	
	public ScrollInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollInterceptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 父View不能拦截事件
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 长按状态下，允许父View拦截事件
				if (longClickState) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				// The flag is cleared on every move, so one setLongClickState(true) affects only
				// the next move.
				longClickState = false;
				break;
			case MotionEvent.ACTION_UP:
			default:
				break;
		}
		// Whether this view intercepts for itself is still up to ScrollView.
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setParentScrollView(PullToRefreshScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}
	
	public void setLongClickState(boolean longClickState) {
		this.longClickState = longClickState;
	}
}
