package com.taldalia.avatarlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;

/**
 * One item of the home screen: a row of the favorites table (LauncherSettings.FavoritesContract).
 */
public class ItemInfo {
    public static final int NO_ID = -1;

    /** itemType: an application, a shortcut, a folder, a widget, a web/recommended shortcut. */
    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_APPWIDGET = 4;
    public static final int ITEM_TYPE_WEB_SHORTCUT = 18;

    /** container: the workspace, the hotseat, none, or else the id of a folder. */
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    public ComponentName componentName;
    public String mIconPath;
    public boolean isDragReBack;

    /** Writes the fields of this item into the values of its favorites row. */
    public void onAddToDatabase(Context context, ContentValues values) {
        values.put(LauncherSettings.FavoritesContract.ITEM_TYPE, itemType);
        values.put(LauncherSettings.FavoritesContract.CONTAINER, container);
        values.put(LauncherSettings.FavoritesContract.SCREEN, screenId);
        values.put(LauncherSettings.FavoritesContract.CELLX, cellX);
        values.put(LauncherSettings.FavoritesContract.CELLY, cellY);
        values.put(LauncherSettings.FavoritesContract.SPANX, spanX);
        values.put(LauncherSettings.FavoritesContract.SPANY, spanY);
        values.put(LauncherSettings.FavoritesContract.TITLE, title == null ? null : title.toString());
        values.put(LauncherSettings.FavoritesContract.ICON_PATH, mIconPath);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cell=" + cellX + "," + cellY + " title=" + title + ")";
    }
}
