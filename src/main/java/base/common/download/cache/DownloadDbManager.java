/*
 * Keeps a record of download tasks in the "downloads" table of a local SQLite database, so tasks
 * can be read back as DownloadCache objects. initDatabase must run before any other method,
 * because every query and write gets its database from the shared static helper it creates. Saving
 * turns a DownloadCache into one row and stores its nested info objects as Gson JSON text; the
 * query methods read rows back and parse that JSON again. Each public method that touches the
 * table is synchronized on the class, so calls from different threads run one at a time.
 */
package base.common.download.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import base.common.download.d.DownloadRealInfo;

import com.google.gson.Gson;
import com.taldalia.avatar.appcenter.model.AppNetInfo;
import com.taldalia.avatar.appcenter.model.AppUpdateInfo;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class DownloadDbManager {

	public static final String DATABASE_NAME = "downloads.db";

	/**
	 * Shared by every method and created at most once by initDatabase; a method that reaches the
	 * database while this is still null throws before its try block.
	 */
	private static DownloadDatabase dbHelper;

	/**
	 * 初始化数据库
	 */
	public static void initDatabase(Context context) {
		// The null check makes repeated calls harmless: only the first Context given is used to
		// build the helper.
		if (dbHelper == null) {
			dbHelper = new DownloadDatabase(context, DATABASE_NAME);
		}
	}

	/**
	 * 删除sqLite db
	 */
	public synchronized static void deleteDatabase(Context context) {
		// Any failure while closing or deleting is only printed, so a caller cannot tell whether
		// the file was really removed.
		try {
			if (dbHelper != null) {
				dbHelper.close();
			}
			context.deleteDatabase(DATABASE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Columns are looked up by name on each call, so these helpers do not depend on the order of
	 * columns in the table.
	 */
	private static String readString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	private static int readInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}



	/**
	 * 根据状态查询列表
	 */
	public synchronized static ArrayList<DownloadCache> queryDownloadList(boolean downloadIng) {
		// Rows are added one by one, so if reading any row throws, the outer catch ends the loop
		// and the caller gets the rows read so far instead of an error.
		ArrayList<DownloadCache> downloadList = new ArrayList<DownloadCache>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		LogL.d("DownloadDBManager queryDownloadList >>" + db);
		Cursor cursor = null;
		try {
			// Only type 0 rows are read: with true the result holds those whose status is not 13,
			// with false only those whose status is 13, ordered by downloadId ascending.
			cursor = db.query("downloads", null, downloadIng ? "type = 0 and status != " + 13 : "type = 0 and status = " + 13,
					null, null, null, "downloadId");
			LogL.d("DownloadDBManager queryDownloadList cursor>>" + cursor);
			while (cursor.moveToNext()) {
				DownloadCache download = new DownloadCache();
				download.downloadId = cursor.getLong(cursor.getColumnIndex("downloadId"));
				download.filePath = readString(cursor, "filePath");
				download.fileName = readString(cursor, "fileName");
				download.url = readString(cursor, "downloadUrl");
				download.type = readInt(cursor, "type");
				download.state = readInt(cursor, "status");
				download.description = readString(cursor, "fileId");

				if (download.type == 0) {
					// 如果是app下载
					download.apkName = readString(cursor, "appName");
					download.packageName = readString(cursor, "packageName");
					LogL.d("DownloadDBManager queryDownloadList mPackageName>>" + download.packageName);
					String netInfo = readString(cursor, "netData");
					LogL.d("DownloadDBManager queryDownloadList netInfo>>" + netInfo);
					if (netInfo != null) {
						try {
							// A JSON value that fails to parse leaves netInfo unset, and the row
							// is still kept.
							download.netInfo = new Gson().fromJson(netInfo, AppNetInfo.class);
							/*
							 * 这边赋值version
							 */
							download.category = download.netInfo.mVersion;
						} catch (Exception e) {
							LogL.d("DownloadDBManager queryDownloadList netInfo Exception>>" + e);
							e.printStackTrace();
						}
					}

					// This is parsed after netData, so when both columns hold JSON, category ends
					// up as the update info's mVersionCode, replacing the version taken from
					// netInfo.
					String updateInfo = readString(cursor, "upData");
					LogL.d("DownloadDBManager queryDownloadList upInfo>>" + updateInfo);
					if (updateInfo != null) {
						try {
							download.updateInfo = new Gson().fromJson(updateInfo, AppUpdateInfo.class);
							/*
							 * 这边赋值versionCode
							 */
							download.category = download.updateInfo.mVersionCode;
						} catch (Exception e) {
							LogL.d("DownloadDBManager queryDownloadList upInfo Exception>>" + e);
							e.printStackTrace();
						}
					}

					String realInfo = readString(cursor, "realInfo");
					LogL.d("DownloadDBManager queryDownloadList realInfo>>" + realInfo);
					// Unlike the two columns above, this value is parsed even when it is null, and
					// any parse failure sets extraInfo to null rather than dropping the row.
					try {
						download.extraInfo = new Gson().fromJson(realInfo, DownloadRealInfo.class);
					} catch (Exception e) {
						LogL.d("DownloadDBManager UserInfoData getUserInfo>>" + e);
						e.printStackTrace();
						download.extraInfo = null;
					}
				}

				downloadList.add(download);
			}
		} catch (Exception e) {
			LogL.d("DownloadDBManager queryDownloadList Exception>>" + e);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloadList;
	}




    /**
     * 查询新主题下载信息
     */
    public synchronized static DownloadCache queryNewThemeDownloadInfo(String fileId) {

        ArrayList<DownloadCache> installList = new ArrayList<DownloadCache>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null fileId into the text "null", so such a call only matches
            // rows that store that text.
            cursor = db.query("downloads", null, "type = '2' and fileId= ?", new String[]{String.valueOf(fileId)}, null,
                    null, "downloadId");
            while (cursor.moveToNext()) {
                DownloadCache download = new DownloadCache();

				download.downloadId = cursor.getLong(cursor.getColumnIndex("downloadId"));
				download.filePath = readString(cursor, "filePath");
				download.fileName = readString(cursor, "fileName");
				download.url = readString(cursor, "downloadUrl");
				download.type = readInt(cursor, "type");
				download.state = readInt(cursor, "status");
				download.description = readString(cursor, "fileId");
                String realInfo = readString(cursor, "realInfo");
                LogL.d("DownloadDBManager queryNewThemeDownloadInfo realInfo>>"+realInfo);
                try {
                    download.extraInfo = new Gson().fromJson(realInfo, DownloadRealInfo.class);
                } catch (Exception e) {
                    LogL.d("DownloadDBManager UserInfoData getUserInfo>>"+e);
                    e.printStackTrace();
                    download.extraInfo = null;
                }
                installList.add(download);

            }
        } catch (Exception e) {
            LogL.d("DownloadDBManager queryNewThemeDownloadInfo Exception>>" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }


        // Several matching rows can exist; only the one with the smallest downloadId is returned,
        // and null means either no match or a failed query.
        return installList.size() > 0 ? installList.get(0) : null;
    }





      /**
       * 查询新壁纸下载信息
        */
      public synchronized static DownloadCache queryNewWallpaperDownloadInfo(String fileId) {

          ArrayList<DownloadCache> installList = new ArrayList<DownloadCache>();
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          Cursor cursor = null;
          try {
              // Same read as the theme query above, but for type 3 rows; as there, only the first
              // row by downloadId is returned, or null.
              cursor = db.query("downloads", null, "type = '3' and fileId= ?", new String[]{String.valueOf(fileId)}, null,
                      null, "downloadId");
              while (cursor.moveToNext()) {
                  DownloadCache download = new DownloadCache();

				download.downloadId = cursor.getLong(cursor.getColumnIndex("downloadId"));
				download.filePath = readString(cursor, "filePath");
				download.fileName = readString(cursor, "fileName");
				download.url = readString(cursor, "downloadUrl");
				download.type = readInt(cursor, "type");
				download.state = readInt(cursor, "status");
				download.description = readString(cursor, "fileId");
                String realInfo = readString(cursor, "realInfo");
                LogL.d("DownloadDBManager queryNewWallpaperDownloadInfo realInfo>>"+realInfo);
                try {
                     download.extraInfo = new Gson().fromJson(realInfo, DownloadRealInfo.class);
                } catch (Exception e) {
                    LogL.d("DownloadDBManager UserInfoData getUserInfo>>"+e);
                     e.printStackTrace();
                     download.extraInfo = null;
                }
                installList.add(download);

            }
        } catch (Exception e) {
              LogL.d("DownloadDBManager queryNewWallpaperDownloadInfo Exception>>" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }


        return installList.size() > 0 ? installList.get(0) : null;
      }



	/**
	 * 记录下载任务信息
	 */
	public synchronized static void saveDownload(DownloadCache download) {
		LogL.d("DownloadDBManager saveDownload >>>>>>");
		// All columns go into one insert inside a transaction; if anything throws,
		// setTransactionSuccessful is skipped and endTransaction rolls the insert back.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("downloadId", download.downloadId);
			values.put("filePath", download.filePath);
			values.put("fileName", download.fileName);
			values.put("downloadUrl", download.url);
			values.put("type", download.type);
			values.put("status", download.state);
			values.put("fileId", download.description);



			// realInfo is left out of the values when extraInfo is null, so the stored column
			// takes whatever default the table gives it.
			if(download.extraInfo != null) {
				String realInfo = new Gson().toJson(download.extraInfo);
				LogL.d("DownloadDBManager saveDownload realInfo>>"+realInfo);
				values.put("realInfo", realInfo);
			}


			// App downloads also store their name, package and both info objects as JSON, which
			// queryDownloadList later reads back for type 0 rows.
			if (download.type == 0) {
				// 如果是app下载
				values.put("appName", download.apkName);
				values.put("packageName", download.packageName);
				LogL.d("DownloadDBManager saveDownload>>" + download.packageName);
				values.put("status", download.state);
				String netInfo = new Gson().toJson(download.netInfo);
				LogL.d("DownloadDBManager saveDownload netInfo>>" + netInfo);
				values.put("netData", netInfo);
				String upInfo = new Gson().toJson(download.updateInfo);
				LogL.d("DownloadDBManager saveDownload upInfo>>" + upInfo);
				values.put("upData", upInfo);
			}

			// With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is deleted and this
			// one inserted in its place, so columns not set above are not carried over from the
			// old row.
			db.insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogL.d("DownloadDBManager saveDownload Exception>>" + e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 更新下载任务信息
	 */
	public synchronized static void updateDownloadStatus(long downloadId, int status, DownloadRealInfo realInfo) {
		LogL.d("DownloadDBManager updateDownloadStatus >>>>>>" + downloadId);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			LogL.d("DownloadDBManager updateDownloadStatus status>>" + status);
			// Both values are numbers placed straight into the SQL by %d; for example downloadId
			// 42 and status 3 produce "update downloads set status=3 where downloadId=42".
			db.execSQL(String.format("update %s set %s=%d where %s=%d", "downloads", "status", status, "downloadId",
					downloadId));
			// The status change and the JSON update share one transaction, so either both are
			// committed or neither is; a null realInfo leaves the stored JSON as it was.
			if(realInfo != null) {
				String realInfoString = new Gson().toJson(realInfo);
				LogL.d("DownloadDBManager updateDownloadStatus realInfo>>"+realInfoString);
				// The JSON text is passed as a bound argument rather than formatted into the SQL,
				// so quotes inside it cannot break the statement.
				db.execSQL(String.format("update %s set %s = ? where %s=%d", "downloads", "realInfo", "downloadId",
						downloadId), new Object[]{realInfoString});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogL.d("DownloadDBManager updateDownloadStatus Exception>>" + e);
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清除下载对应表数据
	 */
	public synchronized static void deleteDownload(long downloadId) {
		LogL.d("DownloadDBManager delDownload >>>>>>" + downloadId);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// An id that matches no row deletes nothing and raises no error.
			db.delete("downloads", String.format("%s=%d", "downloadId", downloadId), null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogL.d("DownloadDBManager delDownload Exception>>" + e);
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清除下载对应表数据
	 */
	public synchronized static void clearDownloadsByStatus(int status) {
		LogL.d("DownloadDBManager clearStatusData >>>" + status);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Removes every row with this status whatever its type, unlike queryDownloadList,
			// which only reads type 0 rows.
			db.delete("downloads", String.format("%s=%d", "status", status), null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogL.d("DownloadDBManager delDownload Exception>>" + e);
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
