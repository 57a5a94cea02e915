/*
 * Wraps a single-row cell layout with one column per hotseat icon, sized from the device profile.
 * It has edge margins on the left, top and right but none at the bottom.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The row of icons under the pages, the same on every page.
 */
public class Hotseat extends FrameLayout {
    private final CellLayout content;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new CellLayout(context);
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        content.setGridSize(grid.numHotseatIcons, 1);
        content.setPadding(grid.edgeMarginPx, grid.edgeMarginPx, grid.edgeMarginPx, 0);
        addView(content);
    }

    /**
     * Callers add and remove hotseat item views through this layout rather than through the frame.
     */
    public CellLayout getLayout() {
        return content;
    }
}
