/*
 * Broadcast action names and purchase codes, each code given both as an int and as the matching
 * string; the same values are also declared in WTConstant.
 */
package com.taldalia.avatar.activity.table.utils;

public class TableConstant {
    public static final String SET_THEME_BROADCAST_ACTION = "com.taldalia.avatarlauncher.action.SET_THEME";
    public static final String FINISH_ACTIVITY_BROADCAST_ACTION = "com.taldalia.avatar.WT.finishActivity.action";
    public static final int PURCHASE_WALLPAPER = 410;
    public static final int PURCHASE_THEME = 420;

    public static final String FINISH_ALL_ACTIVITY = "com.taldalia.avatar.activity.table.finishApps";

    public static final String WALLPAPER_PURCHASE_ID = "410";
    public static final String THEME_PURCHASE_ID = "420";
}
