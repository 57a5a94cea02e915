/*
 * A ViewPager that pages on horizontal drags even when they start over a child that could scroll
 * itself: canScroll returning false tells ViewPager that no child wants the drag.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RecommendAppViewPager extends ViewPager {
    
    
    public RecommendAppViewPager(Context context) {
        super(context);
    }

    public RecommendAppViewPager (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * 不检查子View是否可以滚动
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return false;
    }

}
