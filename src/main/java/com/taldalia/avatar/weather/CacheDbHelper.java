/*
 * Creates the single SQLite table that CacheStore reads and writes: one row per string key,
 * holding a content id, a content string and a time. The database is opened at schema version 1,
 * and onCreate builds the table's CREATE statement column by column.
 */
package com.taldalia.avatar.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CacheDbHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "cache";

	public CacheDbHelper(Context context, String databaseName) {
		super(context, databaseName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.delete(0, sql.length());
		// With IF NOT EXISTS, running this statement against a database that already has the table
		// is a no-op rather than an error.
		sql.append("CREATE TABLE  IF NOT EXISTS ").append(TABLE_NAME)
				.append(" (");
		sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,");
		// The UNIQUE constraint on key is what lets CacheStore.put use CONFLICT_REPLACE, so a
		// second put with the same key overwrites the first row instead of adding another.
		sql.append(CacheColumns.KEY).append(" TEXT UNIQUE,");
		sql.append(CacheColumns.CONTENT_ID).append(" TEXT,");
		sql.append(CacheColumns.CONTENT).append(" TEXT,");
		sql.append(CacheColumns.TIME).append(" TEXT");

		sql.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public class CacheColumns {
		public static final String KEY = "key";
		public static final String CONTENT_ID = "contentId";
		public static final String CONTENT = "content";
		public static final String TIME = "time";
	}
}
