/*
 * Caches app-center entries in one SQLite table, app_center_apps. saveApps, hasApps and queryApps
 * synchronize on the class, so only one of them runs at a time. init must run first. Each of those
 * three methods then opens the database, does its work and closes it again. saveApps replaces the
 * cache in one transaction, matching web entries by appId and native ones by pkgId. hasApps and
 * queryApps read it back, and readApp turns each cursor row into an AppInfo2.
 */
package com.taldalia.avatar.appcenter.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import base.utils.StringUtils;

import com.taldalia.avatar.appcenter.model2.AppInfo2;

import java.util.ArrayList;

public class AppCenterDao {

	public static final String DB_NAME = "avatar.app";
	
	/**
	 * Null until init runs, so calling any other method first throws NullPointerException.
	 */
	private static AppCenterDatabase dbHelper;
	
	private static boolean opened = false;
	private static boolean updating = false;
	
	public static void init(Context context) {
		dbHelper = new AppCenterDatabase(context, DB_NAME);
	}
	
	/**
	 * All apps in one call share one timestamp string, so afterwards any row with an older time
	 * was not written by this call and is deleted. An empty list therefore clears every older row.
	 * If a step throws, the transaction is never marked successful, endTransaction rolls it all
	 * back and the previous cache is kept; the exception is only printed.
	 */
	public synchronized static void saveApps(ArrayList<AppInfo2> apps){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			db.beginTransaction();
			String ts = String.valueOf(System.currentTimeMillis());
			
			for (AppInfo2 app : apps) {
				// The stamp is written into the caller's objects as well, so they carry the same
				// time as their rows.
				app.timeStamp = ts;
				if(app.isWeb){
					upsertByAppId(db, app);
				}else{
					upsertByPkgId(db, app);
				}
				
			}
			
			// rows not touched in this pass are stale
			db.delete("app_center_apps", String.format("%s < ?", "time"), new String[]{ ts });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Returns true only when at least one row exists; a failed query is swallowed and reads as
	 * false.
	 */
	public synchronized static boolean hasApps(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try{
			String tempSql = String.format("select * from %s limit 1", "app_center_apps");
			cursor = db.rawQuery(tempSql, null);
			if(cursor.getCount()>0){
				return true;
			}
		}catch(Exception e){
			
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * An empty keyword returns the first 10 rows of any kind, ordered by name. Otherwise only rows
	 * whose isWeb text is 'true' are searched. Rows whose name matches come first (flg 0), then
	 * rows whose desc matches but whose name does not (flg 1), each group sorted by name. The
	 * keyword is bound three times as %kw%, so "note" matches "Sticky Notes", since SQLite LIKE
	 * ignores ASCII case.
	 */
	public synchronized static ArrayList<AppInfo2> queryApps(String kw){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
		Cursor cursor = null;
		try{
			if(StringUtils.isEmpty(kw)){
				String tempSql = String.format("select * from %s order by %s limit 10", "app_center_apps","name");
				cursor = db.rawQuery(tempSql, null);
			}else{
				String tempSql = String.format("select 0 as flg, t1.* from %s t1 where %s = 'true' and %s like ? UNION ALL select 1 as flg, t2.* from %s t2 where %s = 'true' and %s like ? and %s not like ? order by flg,%s,%s",
						"app_center_apps","isWeb","name","app_center_apps","isWeb","desc","name","isWeb","name");
				cursor = db.rawQuery(tempSql, new String[]{ String.format("%%%s%%", kw),String.format("%%%s%%", kw),String.format("%%%s%%", kw)});
			}
			while(cursor.moveToNext()){
				apps.add(readApp(cursor));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return apps;
	}
	
	/**
	 * Columns are read by name, so the extra flg column from the keyword query is ignored. Flags
	 * stored as the text "true" read back as true; any other value reads as false.
	 */
	private static AppInfo2 readApp(Cursor cursor) {
		AppInfo2 item = new AppInfo2();
		item.id = cursor.getString(cursor.getColumnIndex("appId"));
		item.category = cursor.getString(cursor.getColumnIndex("category"));
		item.desc = cursor.getString(cursor.getColumnIndex("desc"));
		item.name = cursor.getString(cursor.getColumnIndex("name"));
		item.url = cursor.getString(cursor.getColumnIndex("url"));
		item.pkgId = cursor.getString(cursor.getColumnIndex("pkgId"));
		item.downloads = cursor.getInt(cursor.getColumnIndex("downloads"));
		item.icon=cursor.getString(cursor.getColumnIndex("icon"));
		item.isPartner = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isPartner")));
		item.isWeb = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isWeb")));
		item.downloads = cursor.getInt(cursor.getColumnIndex("downloads"));
		item.timeStamp = cursor.getString(cursor.getColumnIndex("time"));
		item.revision = cursor.getString(cursor.getColumnIndex("revision"));
		
		return item;
	}
	
	/**
	 * Writes every column except pkgId, updating the row with this appId or inserting one when
	 * none exists.
	 */
	private static void upsertByAppId(SQLiteDatabase db,AppInfo2 item){
		ContentValues cv = new ContentValues();
		cv.put("appId",item.id);
		cv.put("category",item.category);
		cv.put("desc",item.desc);
		cv.put("name",item.name);
		cv.put("icon",item.icon);
		cv.put("url",item.url);
		cv.put("downloads",Long.valueOf(item.downloads));
		cv.put("revision",item.revision);
		cv.put("isPartner",String.valueOf(item.isPartner));
		cv.put("isWeb",String.valueOf(item.isWeb));
		cv.put("time",item.timeStamp);
		
		boolean exists = existsByAppId(db, item.id);
		if(exists){
			db.update("app_center_apps", cv, String.format("%s=?", "appId"), new String[]{ item.id });
		}else{
			db.insert("app_center_apps", null, cv);
		}
	}
	
	/**
	 * Sets no appId, desc, icon or url, so an update leaves those columns as they were and an
	 * insert leaves them unset; rows are matched by pkgId.
	 */
	private static void upsertByPkgId(SQLiteDatabase db,AppInfo2 item){
		ContentValues cv = new ContentValues();
		cv.put("category",item.category);
		cv.put("name",item.name);
		cv.put("pkgId",item.pkgId);
		cv.put("downloads",Long.valueOf(item.downloads));
		cv.put("revision",item.revision);
		cv.put("isPartner",String.valueOf(item.isPartner));
		cv.put("isWeb",String.valueOf(item.isWeb));
		cv.put("time",item.timeStamp);
		
		boolean exists = existsByPkgId(db, item.pkgId);
		if(exists){
			db.update("app_center_apps", cv, String.format("%s=?", "pkgId"), new String[]{ item.pkgId });
		}else{
			db.insert("app_center_apps", null, cv);
		}
	}
	
	/**
	 * Keeps the value from the last matching row. No match, an empty stored value or a failed
	 * query all give false, which makes the caller insert.
	 */
	private static boolean existsByPkgId(SQLiteDatabase db,String pkgId){
		String result = null;
		Cursor cursor = null;
		try{
			cursor = db.query("app_center_apps", null, String.format("%s=?", "pkgId"), new String[]{ pkgId }, null, null, null);
			while(cursor.moveToNext()){
				result = cursor.getString(cursor.getColumnIndex("pkgId"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		if(result==null || "".equals(result)){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same rule as existsByPkgId, keyed on appId.
	 */
	private static boolean existsByAppId(SQLiteDatabase db,String appId){
		String result = null;
		Cursor cursor = null;
		try{
			cursor = db.query("app_center_apps", null, String.format("%s=?", "appId"), new String[]{ appId }, null, null, null);
			while(cursor.moveToNext()){
				result = cursor.getString(cursor.getColumnIndex("appId"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		if(result==null || "".equals(result)){
			return false;
		}
		
		return true;
	}

}
