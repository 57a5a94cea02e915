/*
 * A ViewPager whose canScroll always returns false, so the pager never leaves a drag to scrollable
 * children and turns pages over them itself.
 */
package com.taldalia.avatarlauncher.changeapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class myViewPager extends ViewPager {
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {  
        return false;
    }  
    public myViewPager(Context context) {
        super(context);
    }
    public myViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is left to ViewPager unchanged.
        return super.onInterceptTouchEvent(event);
    }
}
