/*
 * Fills a widget-list tile with a label, a span text and a preview, and turns a press held past
 * the tap timeout into a short press for its BannerListener. The static shortPressTarget lets one
 * tile at a time own the short press: another tile's timer finds it set and does nothing until
 * resetShortPressTarget clears it. On up or cancel the pending check is dropped. If the owning
 * tile's short press fired, it reports onLongPressCancelled.
 */
package com.taldalia.avatarlauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tile of the widget list: the preview, the name and the span of a widget or a shortcut. A
 * press held past the tap timeout is a short press (the widget is bound ahead of a drag).
 */
public class PagedViewWidget extends LinearLayout {
    /** Told of a short press and of its end without a long press. */
    public interface BannerListener {
        void onShortPress(View v);

        void onLongPressCancelled(View v);
    }

    /**
     * Shared by every tile. It is set only when a listener received onShortPress and is cleared
     * only by resetShortPressTarget.
     */
    private static PagedViewWidget shortPressTarget;
    private BannerListener shortPressListener;
    private boolean shortPressTriggered;
    private final Runnable checkForShortPress = new Runnable() {
        @Override
        public void run() {
            // Another tile holds the short press, so this one neither notifies nor sets
            // shortPressTriggered.
            if (shortPressTarget != null) {
                return;
            }
            if (shortPressListener != null) {
                shortPressListener.onShortPress(PagedViewWidget.this);
                shortPressTarget = PagedViewWidget.this;
            }
            // Set even without a listener, but the up handler also needs shortPressTarget == this,
            // so nothing is reported in that case.
            shortPressTriggered = true;
        }
    };

    public PagedViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void resetShortPressTarget() {
        shortPressTarget = null;
    }

    public void setShortPressListener(BannerListener listener) {
        shortPressListener = listener;
    }

    /**
     * The span text reads cellSpan[0] x cellSpan[1], e.g. "2 x 3", so cellSpan needs at least two
     * entries.
     */
    public void applyFromAppWidgetProviderInfo(AppWidgetProviderInfo info, int maxWidth, int[] cellSpan,
            WidgetPreviewLoader loader) {
        ((TextView) findViewById(R.id.widget_name)).setText(info.label);
        ((TextView) findViewById(R.id.widget_dims)).setText(cellSpan[0] + " x " + cellSpan[1]);
    }

    /**
     * A shortcut maker always shows the span 1 x 1.
     */
    public void applyFromResolveInfo(PackageManager pm, ResolveInfo info, WidgetPreviewLoader loader) {
        ((TextView) findViewById(R.id.widget_name)).setText(info.loadLabel(pm));
        ((TextView) findViewById(R.id.widget_dims)).setText("1 x 1");
    }

    public void applyPreview(FilteredBitmapDrawable preview, int index) {
        ((ImageView) findViewById(R.id.widget_preview)).setImageDrawable(preview);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the usual press, click and long-click handling still happens.
        // Returning true keeps the rest of the gesture coming to this tile.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                shortPressTriggered = false;
                // Each down restarts the check. A press released before the tap timeout removes
                // the check at up, so it never fires.
                postDelayed(checkForShortPress, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(checkForShortPress);
                if (shortPressTriggered && shortPressTarget == this && shortPressListener != null) {
                    shortPressListener.onLongPressCancelled(this);
                }
                break;
        }
        return true;
    }
}
