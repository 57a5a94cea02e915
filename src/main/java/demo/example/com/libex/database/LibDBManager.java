package demo.example.com.libex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store of the names and icons users give apps: one row per package, class and user (user -1
 * is the app itself, others its clones, which are kept with an empty class).
 */
public class LibDBManager {
    private static final String DB_NAME = "libex.db";
    private static final String TABLE = "app_info";
    private static final String PACKAGE = "package_name";
    private static final String CLASS = "class_name";
    private static final String USER = "user_id";
    private static final String NAME = "app_name";
    private static final String ICON = "icon_path";

    private static SQLiteOpenHelper helper;

    /** Opens the store once per process. */
    public static synchronized void initIfNot(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (" + PACKAGE + " TEXT NOT NULL, " + CLASS
                            + " TEXT NOT NULL DEFAULT '', " + USER + " INTEGER NOT NULL, " + NAME + " TEXT, "
                            + ICON + " TEXT, PRIMARY KEY (" + PACKAGE + ", " + CLASS + ", " + USER + "))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /** The record of this package, class and user; null when there is none. */
    public static AppInfoCache queryAppInfo(String packageName, String className, int userId) {
        return query(PACKAGE + "=? AND " + CLASS + "=? AND " + USER + "=?",
                new String[] { packageName, className == null ? "" : className, String.valueOf(userId) });
    }

    /** The record of this package and user, whatever its class; null when there is none. */
    public static AppInfoCache queryAppInfo(String packageName, int userId) {
        return query(PACKAGE + "=? AND " + USER + "=?", new String[] { packageName, String.valueOf(userId) });
    }

    /** Keeps the name and icon path for this package, class and user, replacing an earlier record. */
    public static void saveAppInfo(String packageName, String className, int userId, String appName, String iconPath) {
        ContentValues values = new ContentValues();
        values.put(PACKAGE, packageName);
        values.put(CLASS, className == null ? "" : className);
        values.put(USER, userId);
        values.put(NAME, appName);
        values.put(ICON, iconPath);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void delAppInfo(String packageName, String className, int userId) {
        helper.getWritableDatabase().delete(TABLE, PACKAGE + "=? AND " + CLASS + "=? AND " + USER + "=?",
                new String[] { packageName, className == null ? "" : className, String.valueOf(userId) });
    }

    public static void delAppInfo(String packageName, int userId) {
        helper.getWritableDatabase().delete(TABLE, PACKAGE + "=? AND " + USER + "=?",
                new String[] { packageName, String.valueOf(userId) });
    }

    private static AppInfoCache query(String selection, String[] args) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { NAME, ICON }, selection, args,
                null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            AppInfoCache info = new AppInfoCache();
            info.appName = c.getString(0);
            info.iconPath = c.getString(1);
            return info;
        } finally {
            c.close();
        }
    }
}
