package com.taldalia.avatarlauncher;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.remote.InstalledAppInfo;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;

import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the home-screen layout: writes items, positions and removals to the favorites table.
 */
public class AppConfig {
    /** Packages whose install is in progress (the multi-app installer adds and removes them). */
    public final Set<String> installingPackages = new HashSet<String>();

    private static long currentScreenId = -1;

    private WeakReference<Activity> topActivity = new WeakReference<Activity>(null);

    /** Follows the app's activities (LauncherApp registers it): the last resumed one is on top. */
    final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** The app's activity in front, or null. */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    /** The clone of the package for the user as the cloning engine keeps it, with the name and icon given to it; null if none. */
    public ApkItem getApkItem(String packageName, int userId) {
        InstalledAppInfo info = LibCore.get().getInstalledAppInfo(packageName, userId);
        return info == null ? null : new ApkItem(LauncherApp.getInstance(), info, userId, true);
    }

    /** Puts the item at the given place and returns its row's values. */
    private static ContentValues place(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        return values;
    }

    /** Adds the item as a new row at the given place; its id becomes the row id. */
    public static void addItemToDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        ContentValues values = place(context, item, container, screenId, cellX, cellY);
        Uri row = context.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
        if (row != null) {
            item.id = ContentUris.parseId(row);
        }
    }

    /** Stores the item at the given place: its row is updated, or added where it has none yet. */
    public static void saveItemPosition(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        saveItemPositionSilent(context, item, container, screenId, cellX, cellY, true);
    }

    public static void saveItemPositionSilent(Context context, ItemInfo item, long container, long screenId,
            int cellX, int cellY, boolean notify) {
        if (item.id == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screenId, cellX, cellY);
        } else {
            moveItemInDatabase(context, item, container, screenId, cellX, cellY);
        }
    }

    public static void updateItemPosition(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        saveItemPosition(context, item, container, screen, cellX, cellY);
    }

    /** Rewrites the whole row of the item, at the given place. */
    public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        ContentValues values = place(context, item, container, screenId, cellX, cellY);
        context.getContentResolver().update(ContentUris.withAppendedId(FavoritesContract.CONTENT_URI, item.id),
                values, null, null);
    }

    /** Saves the items of a folder, in their cells. */
    public static void saveItemList(Context context, ArrayList<ItemInfo> items, long folderId, int screen) {
        for (ItemInfo item : items) {
            saveItemPosition(context, item, folderId, screen, item.cellX, item.cellY);
        }
    }

    public static void deleteItem(Context context, ItemInfo item) {
        context.getContentResolver().delete(ContentUris.withAppendedId(FavoritesContract.CONTENT_URI, item.id), null, null);
    }

    public static void deleteFolderAndItems(Context context, FolderInfo folder) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(FavoritesContract.CONTENT_URI, FavoritesContract.CONTAINER + "=?",
                new String[] { String.valueOf(folder.id) });
        deleteItem(context, folder);
    }

    /** The page that the next item picked from the widget list goes onto. */
    public static void setCurrentScreenId(long screenId) {
        currentScreenId = screenId;
    }
}
