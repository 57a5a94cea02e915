/*
 * Static access point for two SQLite files: a cache store and a pay-state store, each opened
 * through its own helper. init or createHelpers must run before use, and most methods reach a
 * helper without checking it. Every public method is synchronized on the class, so reads and
 * writes run one at a time. Errors are caught and printed, and callers get a fallback instead: -1,
 * an empty list, null or false. Cache rows are stored under key plus contentId, and after each put
 * the table is trimmed to the newest MAX_CACHE_ROWS rows.
 */
package com.taldalia.avatarlauncher.multiapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldalia.avatarlauncher.multiapp.model.PayDbInfo;

import java.util.ArrayList;

public class LocalDatabase {
    public static final String VERSION_DB_NAME = "version.db";
    public static final String DEMO_DB_NAME = "demo.db";

    private static CacheDbHelper cacheHelper = null;
    private static PayDbHelper payHelper = null;

    /**
     * Row cap applied by trimTable after every putCache.
     */
    public static final int MAX_CACHE_ROWS = 500;

    public static void init(Context context) {
        createHelpers(context);
    }

    /**
     * Each helper is built only once; later calls with another context keep the first helpers.
     */
    public static void createHelpers(Context contxt) {
        if (cacheHelper == null) {
            cacheHelper = new CacheDbHelper(contxt, VERSION_DB_NAME);
        }
        if (payHelper == null) {
            payHelper = new PayDbHelper(contxt, DEMO_DB_NAME);
        }
    }

    /**
     * The pay table has no unique column besides _id, and _id is not supplied, so each call adds a
     * new row. The result is the new rowid, or -1 if the insert failed or threw.
     */
    public static synchronized long insertPay(PayDbInfo info) {
        SQLiteDatabase db = payHelper.getWritableDatabase();
        long rowId = -1;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(PayDbHelper.COLUMN_PKG, info.mPkgName);
            cv.put(PayDbHelper.COLUMN_USER, info.mUserId);
            cv.put(PayDbHelper.COLUMN_STATE, info.mState);
            cv.put(PayDbHelper.COLUMN_TRY_DATE, info.mTryDate);
            rowId = db.insertWithOnConflict(PayDbHelper.TABLE_PAY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    public static synchronized ArrayList<PayDbInfo> queryPays() {
        ArrayList<PayDbInfo> list = new ArrayList<PayDbInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = payHelper.getWritableDatabase();
        try {
            // Values are read by position, so the order of this array must match the getters
            // below.
            String[] columns = new String[]{PayDbHelper.COLUMN_ID,
                    PayDbHelper.COLUMN_PKG, PayDbHelper.COLUMN_USER, PayDbHelper.COLUMN_STATE, PayDbHelper.COLUMN_TRY_DATE};
            cursor = db.query(PayDbHelper.TABLE_PAY,
                    columns, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PayDbInfo info = new PayDbInfo();
                    info.mId = cursor.getLong(0);
                    info.mPkgName = cursor.getString(1);
                    info.mUserId = cursor.getInt(2);
                    info.mState = cursor.getString(3);
                    info.mTryDate = cursor.getLong(4);

                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The id is concatenated into the where clause as a number. If no row has that id, nothing
     * changes and no error is raised.
     */
    public static synchronized void updatePayState(long id, String state) {
        SQLiteDatabase db = payHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(PayDbHelper.COLUMN_STATE, state);
            db.update(PayDbHelper.TABLE_PAY, cv, "_id=" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized void deletePay(long id) {
        SQLiteDatabase db = payHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // For id 7 this builds "_id=7".
            String whereClause = String.format("%s=%d", PayDbHelper.COLUMN_ID, id);
            db.delete(PayDbHelper.TABLE_PAY, whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the first row matching the package and user is read, and it counts as paid only when
     * its state is exactly "1". A missing row or any error yields false.
     */
    public static synchronized boolean isPaid(String pkg, int user) {
        Cursor cursor = null;
        try {
            // Builds "pkg=? and user=?", with both values bound as arguments and the user number
            // passed as a string.
            String where = "";
            where += String.format("%s=?", PayDbHelper.COLUMN_PKG);
            where += String.format(" and %s=?", PayDbHelper.COLUMN_USER);
            SQLiteDatabase db = payHelper.getWritableDatabase();
            cursor = db.query(PayDbHelper.TABLE_PAY, new String[]{PayDbHelper.COLUMN_STATE},
                    where, new String[]{pkg, String.valueOf(user)}, null, null, null);
            if (cursor.moveToNext()) {
                if ("1".equals(cursor.getString(0))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Stores content under the key concatenated with contentId: key "list" and contentId "42" are
     * stored as "list42". Replace removes any older row with that key and inserts a fresh one with
     * a new _id, so a refreshed entry counts as newest when trimming.
     */
    public static synchronized void putCache(String key, String contentId, String content, long time) {
        // Before init this does nothing instead of failing.
        if (cacheHelper != null) {
            SQLiteDatabase db = cacheHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put(CacheDbHelper.CacheColumns.COLUMN_KEY, key + contentId);
                cv.put(CacheDbHelper.CacheColumns.COLUMN_CONTENT_ID, contentId);
                cv.put(CacheDbHelper.CacheColumns.COLUMN_CONTENT, content);
                // The long time goes into a TEXT column; getCacheEntry reads it back with getLong.
                cv.put(CacheDbHelper.CacheColumns.COLUMN_TIME, time);
                db.insertWithOnConflict(CacheDbHelper.TABLE_CACHE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // Runs after the insert's transaction has ended, as a separate transaction.
            trimTable(CacheDbHelper.TABLE_CACHE, MAX_CACHE_ROWS);
        }
    }

    /**
     * Expects the combined key exactly as putCache stored it. It returns null when no row matches
     * or the query fails.
     */
    public static synchronized String getCache(String key) {
        String content = null;
        Cursor cursor = null;
        try {
            String where = String.format("%s=?", CacheDbHelper.CacheColumns.COLUMN_KEY);
            SQLiteDatabase db = cacheHelper.getWritableDatabase();
            cursor = db.query(CacheDbHelper.TABLE_CACHE, null, where, new String[]{key}, null, null, null);
            if (cursor.moveToNext()) {
                content = cursor.getString(cursor.getColumnIndex("content"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return content;
    }

    /**
     * Appends every row's content for this contentId to the caller's list, whatever the key
     * prefix; the list is not cleared first.
     */
    public static synchronized void getCachesByContentId(String contentId, ArrayList<String> contents) {
        Cursor cursor = null;
        try {
            String where = String.format("%s=?", CacheDbHelper.CacheColumns.COLUMN_CONTENT_ID);
            SQLiteDatabase db = cacheHelper.getWritableDatabase();
            cursor = db.query(CacheDbHelper.TABLE_CACHE, null, where, new String[]{contentId}, null, null, null);
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                contents.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every row for this contentId, whatever key it was stored under.
     */
    public static synchronized void deleteCacheByContentId(String contentId) {
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String strSQL = "delete from cache where contentId=?";
            db.execSQL(strSQL, new Object[]{contentId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    private static synchronized void deleteCacheByKey(String key) {
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String strSQL = "delete from cache where key=?";
            db.execSQL(strSQL, new Object[]{key});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up the row stored as key plus contentId. Since that key is UNIQUE, at most one row
     * matches; the result is null when there is none.
     */
    public static synchronized CacheEntry getCacheEntry(String key, String contentId) {
        CacheEntry entry = null;
        Cursor cursor = null;
        try {
            String where = String.format("%s=?", CacheDbHelper.CacheColumns.COLUMN_KEY);
            SQLiteDatabase db = cacheHelper.getWritableDatabase();
            cursor = db.query(CacheDbHelper.TABLE_CACHE, null, where, new String[]{key + contentId}, null, null, null);
            while (cursor.moveToNext()) {
                if (entry == null) {
                    entry = new CacheEntry();
                }
                entry.key = cursor.getString(cursor.getColumnIndex(CacheDbHelper.CacheColumns.COLUMN_KEY));
                entry.contentId = cursor.getString(cursor.getColumnIndex(CacheDbHelper.CacheColumns.COLUMN_CONTENT_ID));
                entry.content = cursor.getString(cursor.getColumnIndex(CacheDbHelper.CacheColumns.COLUMN_CONTENT));
                entry.time = cursor.getLong(cursor.getColumnIndex(CacheDbHelper.CacheColumns.COLUMN_TIME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * With 503 rows and maxRow 500, the count test passes, and the subquery orders ids from newest
     * to oldest and skips the first 500. That deletes the three lowest ids. At 500 rows or fewer
     * the count test fails and nothing is deleted. The table name is formatted into the SQL, and
     * the cache database is always used.
     */
    private static void trimTable(String table, int maxRow) {
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String sql = String.format("delete from %s where (select count(_id) from %s )> %d and _id in (select _id from %s order by _id desc limit (select count(_id) from %s) offset %d )",
                    table, table, maxRow, table, table, maxRow);
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
