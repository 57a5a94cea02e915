package com.taldalia.avatar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The weather pages' dots: one per city, the current one filled and following the swipe. */
public class ViewPagerIndicator extends View {
    private int count;
    private float current;
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPages(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    /** The position while swiping: page plus the part of the way to the next one. */
    public void setCurrentItem(float position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float left = (getWidth() - gap * (count - 1)) / 2;
        float y = getHeight() / 2f;
        dot.setColor(0x66FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + gap * i, y, radius, dot);
        }
        dot.setColor(0xFFFFFFFF);
        canvas.drawCircle(left + gap * current, y, radius, dot);
    }
}
