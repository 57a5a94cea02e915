package com.taldalia.avatarlauncher;

import android.support.v4.widget.AutoScrollHelper;
import android.widget.ScrollView;

/**
 * Scrolls a folder's ScrollView while a dragged item is held near its top or bottom edge.
 */
public class ScrollViewAutoScroller extends AutoScrollHelper {
    private final ScrollView target;

    public ScrollViewAutoScroller(ScrollView target) {
        super(target);
        this.target = target;
    }

    @Override
    public void scrollTargetBy(int deltaX, int deltaY) {
        target.scrollBy(0, deltaY);
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        return target.canScrollVertically(direction);
    }
}
