/*
 * Draws the forecast's highs and lows as two coloured lines of dots, each dot labelled with its
 * degrees. setData stores the arrays and requests a redraw. onDraw finds one range covering both
 * arrays and gives every day an equal column. drawLine then scales each value into that shared
 * range.
 */
package com.taldalia.avatar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The forecast's temperature curves: the days' highs and lows as two lines of points, each
 * point labelled with its degrees, the days spread evenly across the width.
 */
public class ChartView extends View {
    private int[] max;
    private int[] min;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        line.setStrokeWidth(2 * density);
        text.setColor(Color.WHITE);
        text.setTextSize(12 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** The highs and lows, one per day and of the same length; nulls clear the chart. */
    public void setData(int[] max, int[] min) {
        this.max = max;
        this.min = min;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (max == null || min == null || max.length == 0) {
            return;
        }
        int top = Integer.MIN_VALUE;
        int bottom = Integer.MAX_VALUE;
        // This reads min at every index of max, so min must be at least as long as max.
        for (int i = 0; i < max.length; i++) {
            top = Math.max(top, Math.max(max[i], min[i]));
            bottom = Math.min(bottom, Math.min(max[i], min[i]));
        }
        // Two text heights of padding above and below keep the labels of the extreme points inside
        // the view.
        float pad = text.getTextSize() * 2;
        // The span is at least 1, so equal temperatures never divide by zero. If every value is
        // 20, the span is 1 and all points sit at the top padding.
        float span = Math.max(1, top - bottom);
        float height = getHeight() - 2 * pad;
        // With a width of 500 and 5 days the step is 100, so the points fall at x = 50, 150, 250
        // and so on.
        float step = (float) getWidth() / max.length;
        // High labels sit half a text size above their points, and low labels sit one and a half
        // text sizes below them, so the text of the two lines stays apart.
        drawLine(canvas, max, 0xFFFFA040, top, span, height, pad, step, -text.getTextSize() / 2);
        drawLine(canvas, min, 0xFF40C0FF, top, span, height, pad, step, text.getTextSize() * 1.5f);
    }

    private void drawLine(Canvas canvas, int[] values, int color, int top, float span,
                          float height, float pad, float step, float labelOffset) {
        line.setColor(color);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = step * i + step / 2;
            // With top 30, span 10, height 200 and pad 24, a value of 25 lands at y = 24 + 0.5 ×
            // 200 = 124.
            float y = pad + (top - values[i]) / span * height;
            // The first point has nothing before it to join, so only later points draw a segment
            // back to the previous one.
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, line);
            }
            canvas.drawCircle(x, y, line.getStrokeWidth() * 2, line);
            canvas.drawText(values[i] + "°", x, y + labelOffset, text);
            lastX = x;
            lastY = y;
        }
    }
}
