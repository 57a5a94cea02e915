package com.taldalia.avatarlauncher.theme.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window style of the launcher's own panels (settings menu, theme picker): drawn over the
 * wallpaper, behind a translucent status bar.
 */
public class ThemeHelper {

    public static void applyWindowStyle(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** The picker's name for {@link #applyWindowStyle(Window)}. */
    public static void setupWindow(Window window) {
        applyWindowStyle(window);
    }
}
