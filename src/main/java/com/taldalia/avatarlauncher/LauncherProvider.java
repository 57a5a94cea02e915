/*
 * Serves two SQLite tables from one database: favorites, which stores each home-screen item's
 * type, intent, position and spans, and recentapp, which holds recently used activities. The first
 * path segment of a uri picks the table, and an optional second segment narrows the operation to
 * one row. Inserts into recentapp replace by class name and then trim the table to the newest
 * entries, and every write notifies observers of the uri.
 */
package com.taldalia.avatarlauncher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.taldalia.avatarlauncher.LauncherSettings.FavoritesContract;
import com.taldalia.avatarlauncher.LauncherSettings.RecentAppContract;

/**
 * The launcher's settings provider (authority AppSettings.SETTINGS_PACKAGE): the favorites table
 * that keeps the home-screen layout and the recentapp table that the card pool reads.
 */
public class LauncherProvider extends ContentProvider {
    private static final String DATABASE = "launcher.db";
    /**
     * How many recentapp rows survive each insert, kept by newest last-used time.
     */
    private static final int MAX_RECENT = 8;
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade, so the tables are created only when the database file
        // is new.
        helper = new SQLiteOpenHelper(getContext(), DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + FavoritesContract.TABLE + " (" + FavoritesContract.ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FavoritesContract.TITLE + " TEXT, "
                        + FavoritesContract.INTENT + " TEXT, " + FavoritesContract.CONTAINER + " INTEGER, "
                        + FavoritesContract.SCREEN + " INTEGER, " + FavoritesContract.CELLX + " INTEGER, "
                        + FavoritesContract.CELLY + " INTEGER, " + FavoritesContract.SPANX + " INTEGER, "
                        + FavoritesContract.SPANY + " INTEGER, " + FavoritesContract.ITEM_TYPE + " INTEGER, "
                        + FavoritesContract.ICON_PATH + " TEXT, " + FavoritesContract.URI + " TEXT, "
                        + FavoritesContract.APPWIDGET_ID + " INTEGER)");
                // The class name is the key, so replace keeps one row per activity and updates its
                // last-used time.
                db.execSQL("CREATE TABLE " + RecentAppContract.TABLE + " (" + RecentAppContract.CLASS_NAME
                        + " TEXT PRIMARY KEY, " + RecentAppContract.PACKAGE_NAME + " TEXT, "
                        + RecentAppContract.LAST_USED + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Takes the first path segment; a uri with no segments or with an unknown table throws
     * IllegalArgumentException.
     */
    private static String table(Uri uri) {
        String t = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (FavoritesContract.TABLE.equals(t) || RecentAppContract.TABLE.equals(t)) {
            return t;
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    /** The selection of the uri, narrowed to one row where the uri ends in a row id. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // recentapp has a text key, so a numeric id there means SQLite's rowid, while favorites
        // use the ID column. A favorites uri ending in 7 with selection container=5 becomes
        // (container=5) AND the ID column equal to 7.
        String byId = (RecentAppContract.TABLE.equals(table(uri)) ? "rowid" : FavoritesContract.ID)
                + "=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String t = table(uri);
        if (RecentAppContract.TABLE.equals(t)) {
            // Without a projection or an order, recentapp returns class and package names, most
            // recently used first.
            if (projection == null) {
                projection = new String[] { RecentAppContract.CLASS_NAME, RecentAppContract.PACKAGE_NAME };
            }
            if (sortOrder == null) {
                sortOrder = RecentAppContract.LAST_USED + " DESC";
            }
        }
        Cursor c = helper.getReadableDatabase().query(t, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Registers the uri so that the notify calls after writes reach this cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as a directory type, including a uri for a single row.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        if (RecentAppContract.TABLE.equals(t)) {
            // replace inserts or overwrites the activity's row, and the delete then keeps only the
            // MAX_RECENT rows with the newest last-used time; with 8 rows stored, a ninth new
            // activity pushes out the one used longest ago.
            id = db.replace(t, null, values);
            db.execSQL("DELETE FROM " + t + " WHERE " + RecentAppContract.CLASS_NAME + " NOT IN (SELECT "
                    + RecentAppContract.CLASS_NAME + " FROM " + t + " ORDER BY " + RecentAppContract.LAST_USED
                    + " DESC LIMIT ?)", new Object[] { MAX_RECENT });
        } else {
            id = db.insert(t, null, values);
        }
        notify(uri);
        // A failed write (id -1) returns null; otherwise the result is the table uri with the new
        // row id appended.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        notify(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        notify(uri);
        return n;
    }

    private void notify(Uri uri) {
        Context context = getContext();
        // Observers registered on the uri, such as cursors from query, are told to reload.
        context.getContentResolver().notifyChange(uri, null);
    }
}
