package com.taldalia.avatarlauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The root of the launcher window; gives the place of any view inside it.
 */
public class DragLayer extends FrameLayout {

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The position of a descendant's top-left corner in this layer; returns the scale (1). */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float x = coord[0], y = coord[1];
        View v = descendant;
        while (v != this && v != null) {
            x += v.getLeft() + v.getTranslationX() - v.getScrollX();
            y += v.getTop() + v.getTranslationY() - v.getScrollY();
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        coord[0] = Math.round(x);
        coord[1] = Math.round(y);
        return 1f;
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] loc = new int[2];
        float scale = getLocationInDragLayer(descendant, loc);
        r.set(loc[0], loc[1], loc[0] + descendant.getWidth(), loc[1] + descendant.getHeight());
        return scale;
    }

    public void getViewRectRelativeToSelf(View v, Rect r) {
        getDescendantRectRelativeToSelf(v, r);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).customPosition) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    /** Params of a child placed at (x, y) when customPosition is set. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        public boolean customPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
