/*
 * Stores string content in the "cache" table of avatar.db under a composite key and reads it back.
 * init must run first to create the shared helper that putCache, getCache and clearCache use. Each
 * put inserts or replaces the row for key plus contentId and then trims the table to its 500
 * newest rows by _id, all in one transaction. deleteDatabase removes the database file by name
 * without touching the helper.
 */
package com.taldalia.avatar.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldalia.avatar.cache.CacheDbHelper.CacheColumns;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.LogL;

public class CacheManager {


	public static final String DATABASE_NAME = "avatar.db";

	/**
	 * Null until init runs; before that, putCache and clearCache throw a NullPointerException,
	 * while getCache catches it and returns null.
	 */
	private static CacheDbHelper dbHelper;

	// 每个cache表超过一定阈值(行)清空其中的一部分数据
	private static final int MAX_CACHE_ROWS = 500;

	/**
	 * Integer arithmetic: 500 * 72 / 100 = 36000 / 100 = 360.
	 */
	private static final int CACHE_LIMIT_PRIMARY = MAX_CACHE_ROWS * 72 / 100;

	private static final int CACHE_LIMIT_SECONDARY = 51;

	public static void init(Context context) {
		dbHelper = new CacheDbHelper(context, DATABASE_NAME);
	}

	public static void deleteDatabase(Context context) {
		try {
			context.deleteDatabase(DATABASE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 只保留最新的 maxRows 行，其余删除
	private static void trimRows(SQLiteDatabase database, String tableName, int maxRows) {
		// The subquery sorts ids newest first, skips maxRows of them and returns all the rest for
		// deletion. With 503 rows and maxRows 500, the count test passes and the 3 lowest ids are
		// deleted; with 500 or fewer rows, the count test fails and nothing is deleted.
		String sql = String.format(
				"delete from %s where (select count(_id) from %s )> %d and _id in (select _id from %s order by _id desc limit (select count(_id) from %s) offset %d )",
				tableName, tableName, maxRows, tableName, tableName, maxRows);

		database.execSQL(sql);
	}

	public static synchronized void putCache(String key, String contentId, String content, long time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {

			db.beginTransaction();

			ContentValuesHolder holder = new ContentValuesHolder();

			// The stored key is key followed by contentId, or key alone when contentId is null, so
			// "news" and "42" give "news42"; getCache must build the same string to find the row.
			holder.put(CacheColumns.COLUMN_KEY, key + (contentId == null ? "" : contentId));

			// The holder skips null strings, so a null contentId or content leaves that column
			// NULL in the new row.
			holder.put(CacheColumns.COLUMN_CONTENT_ID, contentId);

			holder.put(CacheColumns.COLUMN_CONTENT, content);

			holder.put(CacheColumns.COLUMN_TIME, time);

			// On a key clash, REPLACE deletes the old row and inserts a new one with an id above
			// the remaining rows, so a rewritten entry counts as newest when trimming.
			db.insertWithOnConflict(CacheDbHelper.TABLE_CACHE, null, holder.values, SQLiteDatabase.CONFLICT_REPLACE);

			// Trimming runs inside the same transaction, so the insert and the trim are committed
			// together.
			trimRows(db, CacheDbHelper.TABLE_CACHE, MAX_CACHE_ROWS);

			// If any step above throws, this is skipped and endTransaction rolls back both the
			// insert and the trim; the exception is only printed, so the caller cannot tell the
			// write failed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized Cache getCache(String key) {
		return getCache(key, null);
	}

	/**
	 * Builds the same composite key as putCache and queries for it; returns null when no row
	 * matches or any step throws. The key is unique, so at most one row fills the Cache.
	 */
	public static synchronized Cache getCache(String key, String contentId) {
		Cache cache = null;
		Cursor cursor = null;

		LogL.d("DBManager getCache key>>" + key + contentId);

		try {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			String selection = String.format("%s=?", CacheColumns.COLUMN_KEY);
			String[] selectionArgs = new String[] { key + (contentId == null ? "" : contentId) };

			cursor = db.query(CacheDbHelper.TABLE_CACHE, null, selection, selectionArgs, null, null, null);

			while (cursor.moveToNext()) {
				if (cache == null) {
					cache = new Cache();
				}
				cache.key = cursor.getString(cursor.getColumnIndex(CacheColumns.COLUMN_KEY));
				cache.contentId = cursor.getString(cursor.getColumnIndex(CacheColumns.COLUMN_CONTENT_ID));
				cache.content = cursor.getString(cursor.getColumnIndex(CacheColumns.COLUMN_CONTENT));
				// The time column has TEXT affinity, so the stored long comes back as text and
				// getLong parses it.
				cache.time = cursor.getLong(cursor.getColumnIndex(CacheColumns.COLUMN_TIME));
			}

		} catch (Exception e) {
			LogL.d("DBManager getCache cursor cache.Exception>>" + e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				LogL.d("DBManager getCache cursor cursor.close()>>");
			}
		}

		return cache;
	}

	/**
	 * Deletes every row of the cache table but keeps the table; on failure the delete is rolled
	 * back and the error is only printed.
	 */
	public static void clearCache() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// 清空cache表
			db.delete(CacheDbHelper.TABLE_CACHE, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Wraps ContentValues so a null string is left out instead of being stored.
	 */
	private static class ContentValuesHolder {
		private ContentValues values;

		public ContentValuesHolder() {
			values = new ContentValues();
		}

		public void put(String key, String value) {
			if (value != null) {
				values.put(key, value);
			}
		}

		public void put(String key, int value) {
			values.put(key, value);
		}

		public void put(String key, long value) {
			values.put(key, value);
		}
	}

	/**
	 * Prints the current epoch milliseconds and then a fixed millisecond literal; it reads and
	 * writes no cache state.
	 */
	public static void main(String[] args) {
		System.out.println(System.currentTimeMillis());

		long lasttime = 1416895264000l;
		System.out.println(lasttime);
	}

}
