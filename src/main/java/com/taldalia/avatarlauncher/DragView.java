package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

import com.taldalia.avatarlauncher.widget.DragLayer;

/**
 * The picture of the dragged item that follows the finger inside the DragLayer.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private final Rect dragRegion;
    private final DragLayer dragLayer;
    private boolean drawn = true;

    /**
     * @param registrationX, registrationY the touch point inside the bitmap, kept under the finger
     */
    public DragView(Context context, DragLayer dragLayer, Bitmap bitmap, int registrationX, int registrationY) {
        super(context);
        this.dragLayer = dragLayer;
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        dragRegion = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Rect getDragRegion() {
        return dragRegion;
    }

    public boolean shouldAnimate() {
        return drawn && getParent() != null;
    }

    /** Tints the picture (a hover colour of a drop target), or clears the tint with 0. */
    public void setColor(int color) {
        paint.setColorFilter(color == 0 ? null : new PorterDuffColorFilter((color & 0x00ffffff) | 0x80000000,
                PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawn) {
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }
    }

    /** Adds the view to the drag layer with the touch point at (touchX, touchY). */
    public void show(int touchX, int touchY) {
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.customPosition = true;
        setLayoutParams(lp);
        move(touchX, touchY);
        dragLayer.addView(this);
    }

    public void move(int touchX, int touchY) {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        lp.x = touchX - registrationX;
        lp.y = touchY - registrationY;
        layout(lp.x, lp.y, lp.x + bitmap.getWidth(), lp.y + bitmap.getHeight());
    }

    public void remove() {
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }
}
