/*
 * Runs one-time app-center startup from an Activity, then tells the caller it is ready. startInit
 * checks the ready flag on the AppDataManager singleton. On the first call it records the screen
 * size, scans installed apps on the calling thread and logs how long that took, restores
 * unfinished downloads, and then starts a background thread that fills in each app's details. The
 * callback fires right after that thread starts, so details may still be loading when onReady
 * runs.
 */
package com.taldalia.avatar.appcenter.untils;

import android.app.Activity;
import android.content.pm.PackageManager;

import base.common.download.e.DownloadUtils;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class AppInitializer {

    public interface InitCallback {
        void onReady();
    }

    public static void startInit(Activity activity, InitCallback callback) {
        if (!AppDataManager.getInstance().ready) {
            // The flag is set before the work begins, so any later call skips straight to the
            // callback, even while this first init is still running.
            AppDataManager.getInstance().ready = true;
            initAndNotify(activity, callback);
        } else if (callback != null) {
            callback.onReady();
        }
    }

    private static void loadAppsAsync(final Activity activity) {
        final PackageManager pm = activity.getPackageManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppData> appList = AppDataManager.getInstance().getAppDataList();
                if (appList != null) {
                    for (AppData appData : appList) {
                        AppDataUtils.fillDetailInfo(pm, appData.mInstallInfo.mPackageInfo, appData);
                    }
                }
            }
        }).start();
    }

    private static void scanInstalledApps(Activity activity){
        long time = System.currentTimeMillis();
        AppDataUtils.loadInstalledApps(activity);
        LogL.d("getInstalledApp>>>>>" + (System.currentTimeMillis() - time));
    }

    private static void initAndNotify(Activity activity, InitCallback callback) {

        AppGlobals.initScreenSize(activity);

        scanInstalledApps(activity);

        initDownloader();

        // 在新线程中为 AppDataList 中的每一项补充详细信息
        loadAppsAsync(activity);

        if (callback != null) {
            callback.onReady();
        }

    }

    private static void initDownloader() {
        DownloadUtils.restoreUnfinished();
    }

}
