/*
 * Draws one dot per marker, centred in a row, with the active index brighter and larger. Every
 * change to the markers or to the active index calls invalidate() so that onDraw repaints. Markers
 * carry no data, so only their count affects the drawing.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A row of dots, one per page, the active page's dot highlighted.
 */
public class PageIndicator extends View {
    private final ArrayList<PageMarker> markers = new ArrayList<PageMarker>();
    /**
     * Not range-checked: an index outside 0..size-1 leaves every dot drawn as inactive.
     */
    private int activeMarker;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMarkers(ArrayList<PageMarker> newMarkers, boolean allowAnimations) {
        markers.addAll(newMarkers);
        invalidate();
    }

    public void removeAllMarkers(boolean allowAnimations) {
        markers.clear();
        invalidate();
    }

    public void setActiveMarker(int index) {
        activeMarker = index;
        invalidate();
    }

    public int getActiveMarker() {
        return activeMarker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = markers.size();
        if (n == 0) {
            return;
        }
        // Dots scale with the height: the radius is a sixth of it and centres are four radii
        // apart. A 300 x 60 view with 3 markers draws radius 10 at x 110, 150 and 190.
        float radius = getHeight() / 6f;
        float step = radius * 4;
        float x = (getWidth() - step * (n - 1)) / 2f;
        for (int i = 0; i < n; i++) {
            // The active dot is opaque white at 1.3 times the radius; the others are white with
            // alpha 0x80.
            paint.setColor(i == activeMarker ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x + i * step, getHeight() / 2f, i == activeMarker ? radius * 1.3f : radius, paint);
        }
    }

    /** One page's dot. */
    public static class PageMarker {
    }
}
