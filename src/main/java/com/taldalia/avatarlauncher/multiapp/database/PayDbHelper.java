/*
 * Opens the pay SQLite file under the name the caller gives, at schema version 1, and creates two
 * tables on first open. The pay table holds a state and a try date for each package and user pair.
 * The share table holds share dates. Column names are public so LocalDatabase can build its
 * queries and read values by name.
 */
package com.taldalia.avatarlauncher.multiapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayDbHelper extends SQLiteOpenHelper {
    /**
     * Table names are protected, which lets LocalDatabase in the same package use them.
     */
    protected static final String TABLE_PAY = "pay";
    protected static final String TABLE_SHARE = "share";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PKG = "pkg";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_TRY_DATE = "tryDate";

    /**
     * Stored as TEXT in the share table, while tryDate in the pay table is an INTEGER.
     */
    public static final String COLUMN_SHARE_DATE = "shareDate";

    private static final int DB_VERSION = 1;

    public PayDbHelper(Context context, String fileName) {
        super(context, fileName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint covers pkg and user, so one pair can have several rows; isPaid
        // reads only the first one returned.
        String sql = "CREATE TABLE  IF NOT EXISTS "
                + TABLE_PAY + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_PKG + " TEXT ,"
                + COLUMN_USER + " INTEGER ,"
                + COLUMN_STATE + " TEXT ,"
                + COLUMN_TRY_DATE + " INTEGER "
                + ");";
        db.execSQL(sql);
        String shareSql = "CREATE TABLE  IF NOT EXISTS "
                + TABLE_SHARE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_SHARE_DATE + " TEXT "
                + ");";
        db.execSQL(shareSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
