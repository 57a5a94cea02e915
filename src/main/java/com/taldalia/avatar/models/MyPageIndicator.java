/*
 * Draws one dot per pager page into a row layout and keeps the dot of the shown page selected. The
 * constructor registers it with the pager, so page changes reach onPageSelected. setPageCount must
 * come before show, which rebuilds the dots and selects the first one.
 */
package com.taldalia.avatar.models;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Dots under a pager: one view per page in the given layout, the current page's selected, each
 * dot drawn with the given (state) drawable.
 */
public class MyPageIndicator implements ViewPager.OnPageChangeListener {
    private final Context context;
    private final LinearLayout container;
    private final int drawableRes;
    /**
     * Starts at 0, so show before setPageCount draws no dots.
     */
    private int pageCount;

    public MyPageIndicator(Context context, LinearLayout container, ViewPager pager, int drawableRes) {
        this.context = context;
        this.container = container;
        this.drawableRes = drawableRes;
        pager.addOnPageChangeListener(this);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void show() {
        container.removeAllViews();
        // Dots are 8 dp square with half that as left and right margins; at density 2.0 that gives
        // 16 px dots with 16 px between neighbours.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(drawableRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            container.addView(dot, params);
        }
        // Always selects the first dot, whatever page the pager is on.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        // Goes by the dots actually present, so a position without a dot leaves every dot
        // unselected.
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
