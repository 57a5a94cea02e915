/*
 * A ScrollView that stops reacting to touch while drag is switched off through setEnableDrag; it
 * starts enabled.
 */
package com.taldalia.avatarlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A scroll view whose dragging can be switched off. */
public class SpringScrollView extends ScrollView {
    private boolean enableDrag = true;

    public SpringScrollView(Context context) {
        super(context);
    }

    public SpringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpringScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnableDrag(boolean enable) {
        enableDrag = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While drag is off it never intercepts, so child views receive every touch.
        return enableDrag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so it goes back up to the parent; scrolls set in
        // code still move the view.
        return enableDrag ? super.onTouchEvent(ev) : false;
    }
}
