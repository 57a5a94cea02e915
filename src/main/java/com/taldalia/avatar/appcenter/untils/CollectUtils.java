/*
 * Keeps static page and file-type state for usage reporting, and sends a behaviour record to
 * DataServer when an app download is recorded. setNewPage and quitPage track a single current page
 * with its start and end times, moving it to prevPageName on exit. recordDownload chooses the
 * source details, and sendBehaviour sends the package name and network id only when the file type
 * is "apk" and the download is not an update.
 */
package com.taldalia.avatar.appcenter.untils;

import android.content.Context;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.models.LogL;

public class CollectUtils {
    private static String fileType;
    private static String curPageName;
    private static String prevPageName;
    private static long   pageStartTime;
    private static long   pageEndTime;

    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null type falls back to "apk", and the chosen type is also stored as prevPageName.
     */
    public static void setFileType(String type) {
        if (type == null) {
            fileType = "apk";
        } else {
            fileType = type;
        }
        prevPageName = fileType;
    }

    /**
     * Sets the "apk" default lazily, so a read before setFileType also lets sendBehaviour send
     * records.
     */
    public static String getFileType() {
        if (fileType == null) {
            fileType = "apk";
        }
        return fileType;
    }

    /**
     * Asking for the page that is already current does nothing and keeps its start time. Any other
     * name first quits the current page, so passing null quits it and leaves no current page.
     */
    public static void setNewPage(Context context, String name) {
        if (curPageName != null) {
            if (name != null && curPageName.equals(name)) {
                LogL.d("CollectUtils setNewPage mCurPageName>>" + curPageName);
                return;
            }
            quitPage(context, curPageName);
        }
        LogL.d("CollectUtils setNewPage name>>" + name);
        curPageName = name;
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Acts only when name equals the current page; a stale or null name leaves the state
     * untouched.
     */
    public static void quitPage(Context context, String name) {
        LogL.d("CollectUtils quitThePage name>>" + name);
        if (curPageName != null && name != null && curPageName.equals(name)) {
            pageEndTime = System.currentTimeMillis();
            clearPage(context);
            prevPageName = curPageName;
            curPageName = null;
        }
    }

    public static String getCurPage() {
        return curPageName;
    }

    public static void recordDownload(Context context, AppData appData) {
        LogL.d("CollectUtils saveDownload name>>" + appData.mPackageName);
        boolean update    = appData.mIsUpdate;
        String  fromPage  = appData.mFromPage;
        boolean fromBanner = appData.mFromBanner;
        // -1 is the id sent when the app has no network info.
        int     netId     = -1;
        if (appData.mNetInfo != null) {
            netId = appData.mNetInfo.mId;
        }
        // 已有下载记录时以下载记录中的来源信息为准
        if (appData.mDownloadInfo != null && appData.mDownloadInfo.collectInfo != null
                && appData.mDownloadInfo.collectInfo.fromPage != null) {
            fromPage = appData.mDownloadInfo.collectInfo.fromPage;
            fromBanner = appData.mDownloadInfo.collectInfo.fromBanner;
            netId = appData.mDownloadInfo.collectInfo.appId;
            update = appData.mDownloadInfo.collectInfo.isUpdate;
        }
        sendBehaviour(context, update, fromBanner, fromPage, appData.mPackageName, netId);
    }

    public static void logEvent(Context context, String event, String key) {
    }

    public static void logPage(Context context, String name) {
    }

    public static void clearPage(Context context) {
    }

    private static void sendBehaviour(Context context, boolean update, boolean fromBanner,
            String fromPage, String packageNanme, int netId) {
        // fileType is not defaulted here. If neither setFileType nor getFileType has run, the null
        // type fails this test and nothing is sent.
        if (!"apk".equals(fileType))
            return;
        if (update)
            return;
        // Passes on the application context rather than the caller's context.
        DataServer.sendBehaviourData(context.getApplicationContext(), packageNanme,
                String.valueOf(netId));
    }

}
