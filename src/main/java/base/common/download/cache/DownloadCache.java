/*
 * Flat record of one download that can be rebuilt into a live task. The task constructor copies
 * fields out of a DownloadTask and its DownloadInfo. AppData tasks also supply package name, apk
 * name, net info and update info. createDownloadItem reverses the copy: it builds a fresh
 * DownloadInfo and attaches it to a task object chosen by type. Field names differ from
 * DownloadInfo: category holds version, description holds fileId and extraInfo holds progress.
 */
package base.common.download.cache;

import base.common.download.d.DownloadInfo;
import base.common.download.d.DownloadRealInfo;
import base.common.download.d.DownloadTask;

import com.taldalia.avatar.activity.table.models.ThemeOnlineNew;
import com.taldalia.avatar.activity.table.models.WallpaperOnline;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppNetInfo;
import com.taldalia.avatar.appcenter.model.AppUpdateInfo;
import com.taldalia.avatar.appcenter.model.ImageData;
import com.taldalia.avatar.models.LogL;

public class DownloadCache {

    public int category;
    public int type;
    public long downloadId;
    public String filePath;
    public String fileName;
    public int state;
    public String description;
    public DownloadRealInfo extraInfo;
    public String url;
    public AppNetInfo netInfo;
    public AppUpdateInfo updateInfo;
    public String packageName;
    public String apkName;

    public DownloadCache(DownloadTask item) {
        // The url comes from the task itself, while createDownloadItem writes it back into
        // DownloadInfo.url.
        url = item.getDownLoadUrl();
        DownloadInfo downloadInfo = item.getDownloadInfo();
        downloadId = downloadInfo.id;
        category = downloadInfo.version;
        type = downloadInfo.type;
        filePath = downloadInfo.savePath;
        fileName = downloadInfo.fileName;
        state = downloadInfo.status;
        extraInfo = downloadInfo.progress;
        description = downloadInfo.fileId;
        LogL.d("DownloadCache new mType>>" + type);
        // Only AppData tasks fill the four app fields; for every other task they stay null.
        if (item instanceof AppData) {
            AppData appData =  (AppData) item;
            apkName = appData.mApkName;
            packageName = appData.mPackageName;
            LogL.d("DownloadCache new mPackageName>>" + packageName);
            netInfo = appData.mNetInfo;
            updateInfo = appData.mUpdateInfo;
        }
    }

    /**
     * Leaves every field at its Java default for a caller to fill.
     */
    public DownloadCache() {
    }


    public DownloadTask createDownloadItem() {
        // A new DownloadInfo is built on every call, so repeated calls never share one.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.id = downloadId;
        downloadInfo.type = type;
        downloadInfo.url = url;
        downloadInfo.savePath = filePath;
        downloadInfo.fileName = fileName;
        // A cached state of 11 is restored as 12
        if(state == 11){
            downloadInfo.status = 12;
        }else {
            downloadInfo.status = state;
        }
        downloadInfo.version = category;
        downloadInfo.progress = extraInfo;
        downloadInfo.fileId = description;
        DownloadTask downloadTask = null;
        // Type 0 reuses the AppData held by AppDataManager for packageName, types 1 to 3 build new
        // ImageData, ThemeOnlineNew or WallpaperOnline objects, and any other type returns null.
        if (downloadInfo.type == 0) {
            AppData data = AppDataManager.getInstance().obtainAppData(packageName);
            data.mPackageName = packageName;
            // Cached values only fill gaps; fields already set on the managed AppData are kept.
            if(data.mUpdateInfo == null){
                data.mUpdateInfo = updateInfo;
            }
            if(data.mNetInfo == null) {
                data.mNetInfo = netInfo;
            }
            if(data.mApkName == null){
                data.mApkName = apkName;
            }
            downloadTask = data;
            downloadInfo.model = data;
            // If the AppData already has download info, the new DownloadInfo is not attached to
            // it, though its model still points at data.
            if (data.getDownloadInfo() == null) {
                data.setDownloadInfo(downloadInfo);
            } else {
                LogL.d("DownloadCache Data[" + data.mPackageName + "] Has downloadInfo");
            }
            ((AppData) downloadTask).reportStateChanged(-1, null);
        } else if (downloadInfo.type == 1) {
            downloadTask = new ImageData();
            ImageData theme = (ImageData) downloadTask;
            // ImageData also gets the url and file name on its own fields, besides the
            // DownloadInfo.
            theme.mDownloadUrl = url;
            theme.mFileName = fileName;
            theme.setDownloadInfo(downloadInfo);
            downloadInfo.model = theme;
        } else if (downloadInfo.type == 2) {
            downloadTask = new ThemeOnlineNew();
            ((ThemeOnlineNew) downloadTask).setDownloadInfo(downloadInfo);
            downloadInfo.model = downloadTask;
        } else if (downloadInfo.type == 3) {
            downloadTask = new WallpaperOnline();
            ((WallpaperOnline) downloadTask).setDownloadInfo(downloadInfo);
            downloadInfo.model = downloadTask;
        }
        return downloadTask;
    }
}
