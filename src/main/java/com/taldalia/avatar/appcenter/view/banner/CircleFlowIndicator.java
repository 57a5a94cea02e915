/*
 * Draws a centred row of dots for a ViewFlow banner, as many as the flow's side buffer, with the
 * current page's dot in the active paint. The flow hands itself over through setViewFlow and then
 * calls onSwitched with each new position, which the view keeps and redraws from; a scroll only
 * forces a redraw.
 */
package com.taldalia.avatar.appcenter.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under the banner, one per distinct page of its ViewFlow; the current page's dot is
 * filled white, the others grey.
 */
public class CircleFlowIndicator extends View implements BannerViewFlowListener {

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewFlow mViewFlow;
    private int mPosition;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius of 3 dp in pixels; each dot takes a slot four radii wide.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mActivePaint.setColor(0xFFFFFFFF);
        mInactivePaint.setColor(0x88888888);
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getSideBuffer();
    }

    @Override
    public void setViewFlow(ViewFlow flow) {
        mViewFlow = flow;
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrollChanged(int h, int v, int oldh, int oldv) {
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        mPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits one slot per dot plus padding; height is one diameter plus a pixel.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * mRadius * 4);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        float step = mRadius * 4;
        // Centres the row: with width 100, radius 3 (step 12) and 3 dots, the first centre is (100
        // - 36) / 2 + 6 = 38, then 50 and 62.
        float left = (getWidth() - count * step) / 2 + step / 2;
        float cy = getHeight() / 2f;
        // Positions wrap over the distinct pages: position 7 with 3 dots lights dot 1.
        int active = mPosition % count;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == active ? mActivePaint : mInactivePaint);
        }
    }
}
