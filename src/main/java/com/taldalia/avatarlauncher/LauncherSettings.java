/*
 * Names the tables, content URIs and column keys of the launcher's settings provider, so that code
 * reading and writing home-screen items and recent apps uses the same strings. Each nested class
 * holds one table's name, a content URI built from that table name, and the table's column names.
 */
package com.taldalia.avatarlauncher;

import android.net.Uri;

import com.taldalia.avatarlauncher.settings.AppSettings;

/**
 * The tables of the launcher's settings provider (LauncherProvider).
 */
public class LauncherSettings {

    /** The home-screen items: one row an app, shortcut, folder or widget. */
    public static final class FavoritesContract {
        public static final String TABLE = "favorites";
        /**
         * The authority is AppSettings.SETTINGS_PACKAGE, so this URI reaches the provider only
         * when the provider is registered under that same authority.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AppSettings.SETTINGS_PACKAGE + "/" + TABLE);
        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        public static final String ICON_PATH = "iconPath";
        public static final String URI = "uri";
        public static final String APPWIDGET_ID = "appWidgetId";
    }

    /** The apps last started from the home screen, newest first: (className, packageName). */
    public static final class RecentAppContract {
        public static final String TABLE = "recentapp";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AppSettings.SETTINGS_PACKAGE + "/" + TABLE);
        public static final String CLASS_NAME = "className";
        public static final String PACKAGE_NAME = "packageName";
        public static final String LAST_USED = "lastUsed";
    }
}
