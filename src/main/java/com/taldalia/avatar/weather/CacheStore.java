/*
 * Holds static, synchronized access to the key/value cache table defined by CacheDbHelper. init
 * must run first, because it creates the shared helper that every other method dereferences. put
 * writes one row per key and replaces any existing row with that key. get reads the row back into
 * a WeatherCache, and clear deletes every row.
 */
package com.taldalia.avatar.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldalia.avatar.weather.entity.WeatherCache;

public class CacheStore {

	/**
	 * Stays null until init is called, so put, get or clear called before init throw a
	 * NullPointerException.
	 */
	private static CacheDbHelper dbHelper;
	public static final String DATABASE_NAME = "zlWeather.db";

	public static void init(Context context) {
		dbHelper = new CacheDbHelper(context, DATABASE_NAME);
	}

	/**
	 * Because key is UNIQUE, CONFLICT_REPLACE drops any existing row with this key and inserts the
	 * new one. For example, putting "a" twice leaves only the second content.
	 */
	public static synchronized void put(String key, String contentId,
			String content, long time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(CacheDbHelper.CacheColumns.KEY, key);
			values.put(CacheDbHelper.CacheColumns.CONTENT_ID, contentId);
			values.put(CacheDbHelper.CacheColumns.CONTENT, content);
			values.put(CacheDbHelper.CacheColumns.TIME, time);
			db.insertWithOnConflict(CacheDbHelper.TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			// This is reached only if the insert did not throw. Otherwise endTransaction in
			// finally rolls the write back, and the exception is only printed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns null when no row matches or when the query throws. The WeatherCache is created
	 * lazily on the first row, and since key is UNIQUE the loop fills it at most once.
	 */
	public static synchronized WeatherCache get(String key) {
		WeatherCache wbCache = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.query(CacheDbHelper.TABLE_NAME, null,
					CacheDbHelper.CacheColumns.KEY + "=?",
					new String[] { String.valueOf(key) }, null,
					null, null);
			while (cursor.moveToNext()) {
				if (wbCache == null) {
					wbCache = new WeatherCache();
				}
				wbCache.key = cursor.getString(cursor
						.getColumnIndex(CacheDbHelper.CacheColumns.KEY));
				wbCache.contentId = cursor
						.getString(cursor
								.getColumnIndex(CacheDbHelper.CacheColumns.CONTENT_ID));
				wbCache.content = cursor
						.getString(cursor
								.getColumnIndex(CacheDbHelper.CacheColumns.CONTENT));
				wbCache.time = cursor.getLong(cursor
						.getColumnIndex(CacheDbHelper.CacheColumns.TIME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return wbCache;
	}

	/**
	 * Removes all rows in one transaction. A failure is printed, and the delete is rolled back
	 * when endTransaction runs.
	 */
	public static void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete(CacheDbHelper.TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
