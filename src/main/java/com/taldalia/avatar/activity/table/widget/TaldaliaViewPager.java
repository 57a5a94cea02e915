/*
 * Pager whose swiping can be switched off at run time: while the flag is false, both touch hooks
 * return false without calling into ViewPager, so it neither takes touches from its pages nor
 * scrolls on a drag.
 */
package com.taldalia.avatar.activity.table.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The store's pager of the theme and wallpaper tabs; swiping between them can be turned off. */
public class TaldaliaViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean pagingEnabled = true;

    public TaldaliaViewPager(Context context) {
        super(context);
    }

    public TaldaliaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
