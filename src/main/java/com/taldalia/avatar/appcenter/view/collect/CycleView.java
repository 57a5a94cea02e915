/*
 * Draws a ring chart whose arcs are coloured segments sized by their share of 360 degrees, or a
 * single ring in the list-info colour when there are no segments. The ring fits in the largest
 * centred square the view allows, using the size stored in onSizeChanged. The stroke width comes
 * from the CycleStrokeWidth attribute, defaulting to 40.
 */
package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class CycleView extends View {

    private Context context;

    private int width;
    private int height;
    /**
     * Despite its name, this holds the side of the ring's bounding square, which is the smaller of
     * width and height.
     */
    private float radius;
    private float strokeWidth;
    private ArrayList<CycleSegment> segments;
    private Paint paint;

    public void setCycleViewData(ArrayList<CycleSegment> data) {
        segments = data;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public CycleView(Context context) {
        this(context, null);
    }

    public CycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CycleView);
        strokeWidth = a.getDimension(R.styleable.CycleView_CycleStrokeWidth, 40);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // For a 300 by 200 view, the square side is 200.
        radius = width < height ? width : height;
        LogL.e("CycleView onSizeChanged mWidth>>" + width);
        LogL.e("CycleView onSizeChanged mHeight>>" + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts the origin so the square is centred. For 300 by 200 with side 200, the offset is
        // (50, 0).
        canvas.translate(width / 2 - radius / 2, height / 2 - radius / 2);

        // A new Paint is built on each draw, so a width set through setStrokeWidth takes effect on
        // the next draw.
        initPaint();
        drawSegments(canvas);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    private void drawSegments(Canvas canvas) {
        float start = 0;
        float end = 0;

        // The oval is inset by the stroke width on each side. With side 200 and stroke 40 it spans
        // 40 to 160, and the stroke, centred on that edge, covers 20 to 180, inside the square.
        float lb = strokeWidth;
        float rb = radius - strokeWidth;

        if (segments != null && segments.size() > 0) {
            for (CycleSegment seg : segments) {
                // 设置颜色
                paint.setColor(seg.color);

                // 计算画弧的起始角度和角度的范围。
                start += end;
                // Each arc begins where the previous one ended. With shares 0.25 and 0.5, the
                // first arc sweeps 90 degrees from 0 and the second sweeps 180 degrees from 90.
                // Angle 0 is the three o'clock position.
                end = seg.percent * 360;

                LogL.e("CycleView onSizeChanged cycleViewData.percent>>" + seg.percent);

                // 画出该段的弧
                canvas.drawArc(new RectF(lb, lb, rb, rb), start, end, false, paint);
            }
        } else {
            // With no data, a full ring is drawn in the list-info colour.
            paint.setColor(context.getResources().getColor(R.color.colorListInfo));
            canvas.drawOval(new RectF(lb, lb, rb, rb), paint);
        }
    }

    /**
     * Holder for one arc: a colour and a share of the full circle, where 1 is 360 degrees.
     */
    static public class CycleSegment {
        public int color;
        public float percent;
    }
}
