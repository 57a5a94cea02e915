/*
 * Opens an SQLite file under the name the caller gives, at schema version 1, and creates the cache
 * table on first open. Because the key column is UNIQUE, an insert with replace on a key that
 * already exists swaps the old row for the new one.
 */
package com.taldalia.avatarlauncher.multiapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_CACHE = "cache";

	private static final int DB_VERSION = 1;

	public CacheDbHelper(Context context, String fileName) {
		super(context, fileName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an INTEGER PRIMARY KEY, so it takes a new rowid on each insert; LocalDatabase
		// trims by keeping the highest ids.
		String sql = "CREATE TABLE  IF NOT EXISTS "
				+ TABLE_CACHE + " ("
				+ "_id" + " INTEGER PRIMARY KEY,"
				+ CacheColumns.COLUMN_KEY + " TEXT UNIQUE,"
				+ CacheColumns.COLUMN_CONTENT_ID + " TEXT,"
				+ CacheColumns.COLUMN_CONTENT + " TEXT,"
				+ CacheColumns.COLUMN_TIME + " TEXT"
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Column names shared by the create statement and LocalDatabase queries.
	 */
	public class CacheColumns {
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_CONTENT_ID = "contentId";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_TIME = "time";

	}

}
