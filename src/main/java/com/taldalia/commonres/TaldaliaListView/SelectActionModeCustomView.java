/*
 * Custom action bar container that forces its width to the full screen width and then places its
 * three children itself. The title is centred both ways, the cancel view sits at the left edge and
 * the complete view at the right edge, both vertically centred. The children are looked up by id
 * once inflation finishes, so onLayout depends on the inflated layout providing all three.
 */
package com.taldalia.commonres.TaldaliaListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.taldalia.commonres.AppResources;

public class SelectActionModeCustomView extends RelativeLayout {
    private int screenWidth;
    private static final String TAG = "SelectActionView";
    private View cancelView;
    private View completeView;
    private View titleView;

    public SelectActionModeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,-1);
        this.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cancelView = this.findViewById(AppResources.CommonIds.action_bar_button_cancel);
        completeView = this.findViewById(AppResources.CommonIds.action_bar_button_complete);
        titleView = this.findViewById(AppResources.CommonIds.action_bar_title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = this.getMeasuredHeight();
        // Keeps the height the superclass measured but replaces the width with the screen width,
        // whatever the parent offered.
        setMeasuredDimension(screenWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r,b);
        // Centres the title: with a measured width of 1080 and a 300-wide title, it spans 390 to
        // 690.
        titleView.layout((getMeasuredWidth() - titleView.getMeasuredWidth()) / 2,(getMeasuredHeight() - titleView.getMeasuredHeight()) / 2,
                (getMeasuredWidth() + titleView.getMeasuredWidth())/2,(getMeasuredHeight() + titleView.getMeasuredHeight()) / 2);
        int cancelViewTop = (b - t - cancelView.getMeasuredHeight()) / 2;
        int cancelViewLeft = 0;
        cancelView.layout(cancelViewLeft,cancelViewTop,cancelViewLeft+cancelView.getMeasuredWidth(),cancelViewTop + cancelView.getMeasuredHeight());

        // r - l is this view's own width, so the complete view ends flush with the right edge.
        int completeViewLeft = r - l - completeView.getMeasuredWidth();
        int completeViewTop = (b - t - completeView.getMeasuredHeight()) / 2;
        completeView.layout(completeViewLeft,completeViewTop,completeViewLeft + completeView.getMeasuredWidth(),completeViewTop + completeView.getMeasuredHeight());
    }
}
