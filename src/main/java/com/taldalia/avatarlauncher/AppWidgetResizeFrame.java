package com.taldalia.avatarlauncher;

import android.graphics.Rect;

/**
 * The size range of a widget of a span, as the widget options give it.
 */
public class AppWidgetResizeFrame {
    /** Min width/height in left/top, max width/height in right/bottom, in dips. */
    public static Rect getWidgetSizeRanges(Launcher launcher, int spanX, int spanY, Rect rect) {
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        float density = launcher.getResources().getDisplayMetrics().density;
        int width = (int) (spanX * grid.cellWidthPx / density);
        int height = (int) (spanY * grid.cellHeightPx / density);
        if (rect == null) {
            rect = new Rect();
        }
        rect.set(width, height, width, height);
        return rect;
    }
}
