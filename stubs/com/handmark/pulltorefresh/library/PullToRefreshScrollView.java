package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for Android-PullToRefresh's scroll view (no registry serves the library): the
 * children given in a layout go into the refreshable ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    /** Told of a refresh and of the scroll position (the name the launcher's Folder implements). */
    public interface b_2 {
        void onRefresh();

        void onScrollPosition(int posY, int offset);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            getRefreshableView().addView(child);
        }
    }
}
