/*
 * Opens a SQLite database under a caller-given name at schema version 1 and, on first creation,
 * builds one table, "cache", with an integer row id, a unique text key, and content id, content
 * and time columns. Many other table names are declared as constants, but onCreate creates only
 * the cache table. The upgrade and downgrade handlers are empty, so a version change alters
 * nothing.
 */
package com.taldalia.avatar.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CacheDbHelper extends SQLiteOpenHelper {

	/**
	 * cache
	 */
	public static final String TABLE_CACHE = "cache";

	/**
	 * Hot search
	 */
	public static final String TABLE_HOT_SEARCH = "hotSearch";

	/**
	 * Mylocation
	 */
	public static final String TABLE_MY_LOCATION = "mylocation";
	
	/**
	 * weather info
	 */
	public static final String TABLE_WEATHER_INFO = "weatherInfo";

	/**
	 * news categories
	 */
	public static final String TABLE_NEWS_CATEGORIES = "newsCategories";
	/**
	 * more banner news
	 */
	public static final String TABLE_MORE_BANNER_NEWS = "moreBannerNews";
	
	/**
	 * news list
	 */
	public static final String TABLE_NEWS_LIST = "newsList";
	
	/**
	 * CompositeContent
	 */
	public static final String TABLE_COMPOSITE_CONTENT = "CompositeContent";
	
	/**
	 * RecommendTypes
	 */
	public static final String TABLE_RECOMMEND_TYPES = "RecommendTypes";
	
	/**
	 * RecommendContent
	 */
	public static final String TABLE_RECOMMEND_CONTENT = "RecommendContent";
	
	/**
	 * NewsReadId
	 */
	public static final String TABLE_NEWS_READ_ID = "NewsReadId";
	
	/**
	 * folder apps 云端文件夹的应用列表
	 */
	public static final String TABLE_FOLDER_CLOUD_APPS = "folderCloudApps";
	
	/**
	 * 常用应用列表
	 */
	public static final String TABLE_FOLDER_MORE_APPS = "folderMoreApps";
	
	/**
	 * Passed to SQLiteOpenHelper; raising it calls onUpgrade, which is empty, so a column added in
	 * onCreate would not reach databases that already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public CacheDbHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE  IF NOT EXISTS ").append(TABLE_CACHE).append(" (");

		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so new rows get ids above the
		// existing ones; CacheManager trims the table by ordering on this column.
		sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,");

		// UNIQUE on the key lets an insert with CONFLICT_REPLACE overwrite the earlier row that
		// has the same key instead of adding a second one.
		sb.append(CacheColumns.COLUMN_KEY).append(" TEXT UNIQUE,");

		sb.append(CacheColumns.COLUMN_CONTENT_ID).append(" TEXT,");

		sb.append(CacheColumns.COLUMN_CONTENT).append(" TEXT,");

		sb.append(CacheColumns.COLUMN_TIME).append(" TEXT");

		sb.append(");");

		database.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * An empty override replaces SQLiteOpenHelper's default, which throws when the stored version
	 * is higher than DATABASE_VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * These strings are the actual column names in the cache table; CacheManager uses them for
	 * both writes and reads.
	 */
	public class CacheColumns {

		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_CONTENT_ID = "contentId";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_TIME = "time";

	}
}
