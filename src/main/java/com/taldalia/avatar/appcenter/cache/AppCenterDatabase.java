/*
 * Creates the per-account SQLite schema for the app center. onCreate builds six tables with IF NOT
 * EXISTS, one of them an FTS3 full-text table of apps. The nested column classes hold the column
 * names used to build those statements, and other code can use the same constants to query them.
 * The schema is at version 1, and neither onUpgrade nor onDowngrade runs any SQL.
 */
package com.taldalia.avatar.appcenter.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 应用中心的全局数据表
 *
 */
public class AppCenterDatabase extends SQLiteOpenHelper {

	/**
	 * Table names shared by onCreate and the code that queries these tables. Renaming one here
	 * changes only the table created on a new install; an existing database keeps the old name
	 * because onCreate does not run again.
	 */
	public static final String CACHE_APP_TABLE = "app_center_cache_app";
	public static final String LAUNCH_COUNT_TABLE = "app_center_app_launch_count";
	public static final String DISPLAY_SET_TABLE = "app_center_app_display_set";
	public static final String APPS_TABLE = "app_center_apps";
	public static final String RANKING_APPS_TABLE = "app_center_ranking_apps";
	public static final String CATEGORY_TABLE = "app_center_category";

    /**
     * The accountId is used as the database name, so each account gets its own database file. The
     * null factory selects the default cursor factory, and 1 is the schema version.
     */
    public AppCenterDatabase(Context context, String accountId){
        super(context, accountId, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// One StringBuilder is reused for all six statements; each statement is executed and then
    	// the builder is cleared.
    	StringBuilder builder = new StringBuilder();
    	
    	// An FTS3 virtual table, so rows can be searched with full-text MATCH queries over the app
    	// columns.
    	builder.append("CREATE VIRTUAL TABLE  IF NOT EXISTS ");
    	builder.append(APPS_TABLE);
    	builder.append(" USING FTS3(");
    	builder.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY, ");
    	builder.append(AppColumns.APP_ID).append(" TEXT, ");
    	builder.append(AppColumns.NAME).append(" TEXT, ");
    	builder.append(AppColumns.CATEGORY).append(" TEXT, ");
    	builder.append(AppColumns.PKG_ID).append(" TEXT, ");
    	builder.append(AppColumns.DESC).append(" TEXT, ");
    	builder.append(AppColumns.URL).append(" TEXT, ");
    	builder.append(AppColumns.IS_PARTNER).append(" TEXT, ");
    	builder.append(AppColumns.IS_WEB).append(" TEXT, ");
    	builder.append(AppColumns.REVISION).append(" TEXT, ");
    	builder.append(AppColumns.DOWNLOADS).append(" INTEGER, ");
    	builder.append(AppColumns.ICON).append(" TEXT, ");
    	builder.append(AppColumns.TIME).append(" TEXT");
    	builder.append(");");
    	
    	db.execSQL(builder.toString());
    	// Clearing here is required: without it, the next CREATE statement would be appended to
    	// this text.
    	builder.delete(0, builder.length());
    	
    	builder.append("CREATE TABLE  IF NOT EXISTS ");
    	builder.append(RANKING_APPS_TABLE);
    	builder.append(" (");
    	// appId is the primary key, so each ranked app has at most one row.
    	builder.append(RankingAppColumns.APP_ID).append(" TEXT PRIMARY KEY, ");
    	builder.append(RankingAppColumns.NAME).append(" TEXT, ");
    	builder.append(RankingAppColumns.DESC).append(" TEXT, ");
    	builder.append(RankingAppColumns.URL).append(" TEXT, ");
    	builder.append(RankingAppColumns.CATEGORY).append(" TEXT, ");
    	builder.append(RankingAppColumns.ICON).append(" TEXT, ");
    	builder.append(RankingAppColumns.IS_PARTNER).append(" TEXT, ");
    	builder.append(RankingAppColumns.REVISION).append(" TEXT, ");
    	builder.append(RankingAppColumns.RANKING).append(" INTEGER, ");
    	builder.append(RankingAppColumns.TIME).append(" TEXT");
    	builder.append(");");
    	
    	db.execSQL(builder.toString());
    	builder.delete(0, builder.length());

    	builder.append("CREATE TABLE  IF NOT EXISTS ");
    	builder.append(CATEGORY_TABLE);
    	builder.append(" (");
    	// Categories are keyed by id, one row per category.
    	builder.append(CategoryColumns.ID).append(" TEXT PRIMARY KEY, ");
    	builder.append(CategoryColumns.TITLE).append(" TEXT, ");
    	builder.append(CategoryColumns.POSTER).append(" TEXT, ");
    	builder.append(CategoryColumns.TIME).append(" TEXT,");
    	builder.append(CategoryColumns.NO).append(" INTEGER");
    	builder.append(");");
    	
    	db.execSQL(builder.toString());
    	builder.delete(0, builder.length());

    	builder.append("CREATE TABLE  IF NOT EXISTS ");
    	builder.append(LAUNCH_COUNT_TABLE);
    	builder.append(" (");
    	// One launch count per package, keyed by pkgId.
    	builder.append(LaunchCountColumns.PKG_ID).append(" TEXT PRIMARY KEY, ");
    	builder.append(LaunchCountColumns.LAUNCH_COUNT).append(" INTEGER");
    	builder.append(");");
    	
    	db.execSQL(builder.toString());
    	builder.delete(0, builder.length());
    	
    	builder.append("CREATE TABLE  IF NOT EXISTS ");
    	builder.append(DISPLAY_SET_TABLE);
    	builder.append(" (");
    	// One display status per package, keyed by pkgId, with a time stored as text.
    	builder.append(DisplaySetColumns.PKG_ID).append(" TEXT PRIMARY KEY, ");
    	builder.append(DisplaySetColumns.STATUS).append(" INTEGER,");
    	builder.append(DisplaySetColumns.TIME).append(" TEXT");
    	builder.append(");");
    	
    	db.execSQL(builder.toString());
    	builder.delete(0, builder.length());

    	builder.append("CREATE TABLE  IF NOT EXISTS ");
        builder.append(CACHE_APP_TABLE);
        builder.append(" (");
        // Cached apps are keyed by pkgId, with a text time and an integer no.
        builder.append(CacheAppColumns.PKG_ID).append(" TEXT PRIMARY KEY, ");
        builder.append(CacheAppColumns.TIME).append(" TEXT, ");
        builder.append(CacheAppColumns.NO).append(" INTEGER");
    	builder.append(");");
    	
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every case falls through to an empty default, so any version change runs no SQL and
        // existing tables keep their schema.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            default:
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    };

    /**
     * Column names for APPS_TABLE. These classes hold only constants, referenced as
     * AppCenterDatabase.AppColumns.NAME and so on.
     */
    public class AppColumns {
		public static final String APP_ID = "appId";
		public static final String NAME = "name";
		public static final String CATEGORY = "category";
		public static final String PKG_ID = "pkgId";
		public static final String DESC = "desc";
		public static final String URL = "url";
		public static final String IS_PARTNER = "isPartner";
		public static final String IS_WEB = "isWeb";
		public static final String DOWNLOADS = "downloads";
		public static final String REVISION = "revision";
		public static final String ICON = "icon";
		public static final String TIME = "time";
    }

    /**
     * Column names for RANKING_APPS_TABLE; ranking is its only integer column.
     */
    public class RankingAppColumns {
		public static final String APP_ID = "appId";
		public static final String NAME = "name";
		public static final String DESC = "desc";
		public static final String URL = "url";
		public static final String ICON = "icon";
		public static final String CATEGORY = "category";
		public static final String IS_PARTNER = "isPartner";
		public static final String REVISION = "revision";
		public static final String TIME = "time";
		public static final String RANKING = "ranking";
    }

    /**
     * Column names for CATEGORY_TABLE.
     */
    public class CategoryColumns {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String POSTER = "poster";
		public static final String TIME = "time";
		public static final String NO = "no";
    }

    /**
     * Column names for LAUNCH_COUNT_TABLE.
     */
    public class LaunchCountColumns {
		public static final String PKG_ID = "pkgId";
		public static final String LAUNCH_COUNT = "launchCount";
    }

    /**
     * Column names for DISPLAY_SET_TABLE.
     */
    public class DisplaySetColumns {
		public static final String PKG_ID = "pkgId";
		public static final String STATUS = "status";
		public static final String TIME = "time";
    }

    /**
     * Column names for CACHE_APP_TABLE.
     */
    public class CacheAppColumns {
		public static final String PKG_ID = "pkgId";
		public static final String TIME = "time";
		public static final String NO = "no";
    }
}
