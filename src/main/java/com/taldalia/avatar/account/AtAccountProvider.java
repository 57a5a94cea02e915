/*
 * Exposes one SQLite table of key/value rows through a ContentProvider whose only valid path is
 * the account table, optionally followed by a row id. Each call first turns the URI into a table,
 * selection and arguments with UriQuery, then runs against the database opened through
 * DatabaseHelper, which creates the table and seeds the three key rows. Writes that change
 * something send a change notification unless the URI's notify parameter turns it off, and query
 * cursors are registered on the requested URI so they hear those notifications.
 */
package com.taldalia.avatar.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AtAccountProvider extends ContentProvider {

    public static final String AUTHORITY = "com.taldalia.avatar.account";

    public static final String TABLE_NAME = "account";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    public static final String KEY_USER = "user";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_IMEI = "imei";

    public static final String PARAM_NOTIFY = "notify";

    /**
     * The one-segment table URI, which UriQuery accepts together with a caller-supplied selection.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "account.db";
    private DatabaseHelper dbHelper;


    @Override
    public boolean onCreate() {
        Context  context = getContext();
        // Only builds the helper; the database file is created and opened on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(context);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriQuery parts = new UriQuery(uri, selection, selectionArgs);
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(parts.table);
        // Strict mode makes the builder check the caller's selection before running it.
        query.setStrict(true);

        // The writable handle is used for reads too, so the first query can create and seed the
        // database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = query.query(db, projection, parts.selection, parts.selectionArgs, null, null, sortOrder);
        // Lets cursor observers be told when notifyChange2 later fires for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriQuery parts = new UriQuery(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affected = db.delete(parts.table, parts.selection, parts.selectionArgs);

        // Only send a change notification if rows were deleted.
        if (affected > 0) {
            notifyChange2(uri);
        }

        return affected;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriQuery parts = new UriQuery(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri contentUri = null;
        // SQLite returns -1 on failure, including a second row with an existing key, which breaks
        // the UNIQUE constraint; the method then returns null.
        long id = db.insert(parts.table, null, values);

        // Only send a change notification if the insert succeeded.
        if (id > 0) {
            // For a new row id of 4 this appends /4 to the table URI, which UriQuery maps to the
            // selection _id=4.
            contentUri = ContentUris.withAppendedId(uri, id);
            notifyChange2(contentUri);
        }

        return contentUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriQuery parts = new UriQuery(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affected = db.update(parts.table, values, parts.selection, parts.selectionArgs);

        // Only send a change notification if rows were updated.
        if (affected > 0) {
            notifyChange2(uri);
        }

        return affected;
    }

    @Override
    public String getType(Uri uri) {
        UriQuery parts = new UriQuery(uri, null,  null);
        // Since no selection is passed here, the table URI maps to the dir type and a URI with an
        // id segment to the item type.
        return TextUtils.isEmpty(parts.selection)
                ? "vnd.android.cursor.dir/" + parts.table
                : "vnd.android.cursor.item/" + parts.table;
    }






    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;
        public DatabaseHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // The key column is UNIQUE, so each key name can exist in one row only.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY," +
                    COLUMN_KEY + " TEXT UNIQUE," +
                    COLUMN_VALUE + " TEXT);");

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_KEY, KEY_IMEI);
            cv.put(COLUMN_VALUE, "");
            // AccountStorage saves update by key and never insert, so they depend on these three
            // seeded rows existing.
            db.insert(TABLE_NAME, null, cv);

            cv.clear();
            cv.put(COLUMN_KEY, KEY_TOKEN);
            cv.put(COLUMN_VALUE, "");
            db.insert(TABLE_NAME, null, cv);

            cv.clear();
            cv.put(COLUMN_KEY, KEY_USER);
            cv.put(COLUMN_VALUE, "");
            db.insert(TABLE_NAME, null, cv);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
            // With DB_VERSION at 1 this only logs; the schema and data are left as they are.
            Log.e("ZlAccountProvider", "onUpgrade");
        }

        /**
         * Drops and recreates the account table.
         * @param db The SQLiteDatabase
         */
        private void recreateTable(SQLiteDatabase db) {
            // Going back through onCreate also reseeds the three key rows with empty values.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            // Create tables again
            onCreate(db);
        }
    }




    /**
     * Parse URI pieces.
     */
    static class UriQuery {
        /**
         * The table name.
         */
        public final String table;
        /**
         * The "where" selection clause.
         */
        public final String selection;
        /**
         * The "where" selection arguments.
         */
        public final String[] selectionArgs;

        /**
         * Creates a new parsed URI.
         *
         * @param uri The URI to be parsed.
         */
        UriQuery(final Uri uri, String selection, String[] selectionArgs) {
            // A single path segment addresses the whole table and keeps the caller's selection.
            if (uri.getPathSegments().size() == 1) {
                table = tableOf(uri);

                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) {
                // An id URI already fixes the row, so a caller selection is rejected rather than
                // combined.
                if (!TextUtils.isEmpty(selection)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + uri);
                }
                table = tableOf(uri);

                // For a last segment of 7 this gives _id=7; a non-numeric segment makes parseId
                // throw NumberFormatException.
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        UriQuery(final Uri uri) {
            // Inserts accept only the table URI; an id segment is invalid here.
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else {
                table = tableOf(uri);

                this.selection = null;
                this.selectionArgs = null;
            }
        }

        private static String tableOf(final Uri uri) {
            String name = uri.getPathSegments().get(0);
            // Any table name other than account is refused, whatever the path length.
            if (!TABLE_NAME.equals(name)) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            return TABLE_NAME;
        }
    }


    /**
     * Notify observers of a change, but only if the notify parameter in the URI is not defined or
     * has a value of 'true'.
     * @param uri The notification URI
     */
    private void notifyChange2(Uri uri) {
        String notify = uri.getQueryParameter(PARAM_NOTIFY);
        // A URI with notify=false, or any value other than exactly true, suppresses the
        // notification.
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }


}
