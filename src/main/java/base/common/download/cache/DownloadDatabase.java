/*
 * Opens or creates a SQLite database file whose single table, downloads, holds one row per cached
 * download. Column names come from the DownloadColumns constants. onCreate builds the table the
 * first time the file is created; onUpgrade leaves the schema unchanged.
 */
package base.common.download.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabase extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "downloads";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher.
     */
    private static final int VERSION = 1;


    /**
     * The name picks the database file; the null factory means default cursors are used.
     */
    public DownloadDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, and fileName is UNIQUE, so a second row
        // with the same file name is rejected unless the insert names a conflict rule.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
                + DownloadColumns.FILE_ID + " TEXT,"
                + DownloadColumns.DESC + " TEXT,"
                + DownloadColumns.DOWNLOAD_URL + " TEXT,"
                + DownloadColumns.TYPE + " INTEGER,"
                + DownloadColumns.FILE_NAME + " TEXT UNIQUE,"
                + DownloadColumns.FILE_PATH + " TEXT,"
                //APP使用
                + DownloadColumns.APP_NAME + " TEXT,"
                + DownloadColumns.PACKAGE_NAME + " TEXT,"
                //END
                + DownloadColumns.DOWNLOAD_ID + " INTEGER,"
                + DownloadColumns.STATUS + " INTEGER,"
                + DownloadColumns.REAL_INFO + " TEXT,"
                + DownloadColumns.UP_DATA + " TEXT,"
                + DownloadColumns.NET_DATA + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Holds only string constants, reached as DownloadDatabase.DownloadColumns.NAME; they must
     * match the column names used in onCreate.
     */
    public class DownloadColumns {
        public static final String FILE_ID = "fileId";
        public static final String DESC = "desc";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String TYPE = "type";
        public static final String FILE_PATH = "filePath";
        public static final String FILE_NAME = "fileName";
        public static final String STATUS = "status";


        public static final String APP_NAME = "appName";
        public static final String PACKAGE_NAME = "packageName";

        public static final String REAL_INFO = "realInfo";
        public static final String NET_DATA = "netData";
        public static final String UP_DATA ="upData";
        public static final String DOWNLOAD_ID = "downloadId";
    }
}
