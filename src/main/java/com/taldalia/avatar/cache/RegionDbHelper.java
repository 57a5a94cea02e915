/*
 * Opens region.db at version 1 through a lazily created shared instance; its create and upgrade
 * hooks are empty, so it defines no tables itself. getInstance uses double-checked locking on the
 * class, and closeInstance closes the database and clears the field, so the next getInstance
 * builds a new helper.
 */
package com.taldalia.avatar.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RegionDbHelper extends SQLiteOpenHelper {

	private static final String REGION_DB_NAME = "region.db";

	private static final int DATABASE_VERSION = 1;

	private static RegionDbHelper instance;

	public static RegionDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (RegionDbHelper.class) {
				// Keeps the application context, so the long-lived instance holds no Activity.
				if (instance == null)
					instance = new RegionDbHelper(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	public static void closeInstance(){
		if(instance != null){
			instance.close();
		}
		instance = null;
	}

	public RegionDbHelper(Context context) {
		this(context, REGION_DB_NAME, null, DATABASE_VERSION);
	}

	public RegionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

}
