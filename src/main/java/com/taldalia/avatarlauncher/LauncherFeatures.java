package com.taldalia.avatarlauncher;

/**
 * Switches of launcher features.
 */
public class LauncherFeatures {
    /** The transit row keeps a margin over the navigation bar. */
    public static boolean isBottomMarginEnabled() {
        return true;
    }
}
