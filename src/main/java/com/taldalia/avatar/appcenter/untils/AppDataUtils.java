/*
 * Fills and queries the app list kept in the AppDataManager singleton. loadInstalledApps builds a
 * lightweight AppData for each installed package and stores the whole list. fillDetailInfo later
 * adds label, size and system flag to an entry that fillBasicInfo has prepared, while
 * fillInstallInfo does both steps at once. checkUpdates waits for the list on a background thread,
 * asks DataServer for update data and reports through UpdateCallback, and getUpdateList then picks
 * the entries whose update versionCode exceeds the installed one.
 */
package com.taldalia.avatar.appcenter.untils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import base.utils.PackageUtils2;
import base.utils.StringUtils;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppInsInfo;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.service.UpdateService;
import com.taldalia.avatar.models.LogL;
import com.taldalia.sh.appcenter.IUpdateAppService;
import com.taldalia.sh.appcenter.IUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppDataUtils {

    /**
     * Skips this app's own package and one other fixed package name. The list is handed to the
     * manager only after the loop, so readers never see a partly built list from this call;
     * checkUpdates polls for exactly that list.
     */
    public static void loadInstalledApps(Context context) {
        ArrayList<AppData> appDataList = new ArrayList<>();
        long oTime = System.currentTimeMillis();
        List<PackageInfo> packages = PackageUtils2.getInstalledApps(context);
        // The logged time covers only the package query, not the loop below.
        LogL.d("AppDataUtils getAllApps >>>>>" + (System.currentTimeMillis() - oTime));
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : packages) {
            if (!info.packageName.equals(context.getPackageName())
                    && !info.packageName.equals("com.taldalia.avatarlauncher")) {
                AppData appData = AppDataManager.getInstance().obtainAppData(info.packageName);
                fillBasicInfo(pm, info, appData);
                // Every loaded entry gets state 17. getUpdateList compares mState only with 18, 19
                // and 15, so there these entries count as unchecked unless their download status
                // is 11 or 13.
                appData.mState = 17;
                appDataList.add(appData);
            }
        }
        AppDataManager.getInstance().setAppDataList(appDataList);
    }

    /**
     * Creates a fresh AppInsInfo, replacing any earlier install info on appData, and sets every
     * field that fillBasicInfo and fillDetailInfo together would set.
     */
    public static void fillInstallInfo(PackageManager pm, PackageInfo info, AppData appData) {
        appData.mApkName = PackageUtils2.getAppLabel(pm, info);
        appData.mPackageName = info.packageName;
        appData.mInstallInfo = new AppInsInfo();
        appData.mInstallInfo.mPackageInfo = info;
        appData.mInstallInfo.mVersion = info.versionCode;
        appData.mInstallInfo.mVersionStr = info.versionName;
        appData.mInstallInfo.mAppSizeLong = PackageUtils2.getApkSize(pm, info);
        appData.mInstallInfo.mAppSizeStr = StringUtils.formatSize(appData.mInstallInfo.mAppSizeLong);
        appData.mInstallInfo.mIsSystemApp = PackageUtils2.isSystemApp(info);
    }

    /**
     * Sets only the cheap fields, leaving label, version name, size and system flag for
     * fillDetailInfo.
     */
    public static void fillBasicInfo(PackageManager pm, PackageInfo info, AppData appData) {
        appData.mPackageName = info.packageName;
        appData.mInstallInfo = new AppInsInfo();
        appData.mInstallInfo.mVersion = info.versionCode;
        appData.mInstallInfo.mPackageInfo = info;
    }

    /**
     * Needs appData.mInstallInfo to be non-null, as left by fillBasicInfo or fillInstallInfo,
     * because it writes into that object without creating it.
     */
    public static void fillDetailInfo(PackageManager pm, PackageInfo info, AppData appData) {
        appData.mApkName = PackageUtils2.getAppLabel(pm, info);
        appData.mInstallInfo.mVersionStr = info.versionName;
        appData.mInstallInfo.mAppSizeLong = PackageUtils2.getApkSize(pm, info);
        appData.mInstallInfo.mAppSizeStr = StringUtils.formatSize(appData.mInstallInfo.mAppSizeLong);
        appData.mInstallInfo.mIsSystemApp = PackageUtils2.isSystemApp(info);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection keeps a reference
     * to itself so the listener can unbind it after updateSuccess or updateError, and the catch
     * block unbinds it when the call throws. onServiceDisconnected only logs.
     */
    public static void bindUpdateService(final Context context) {
        LogL.d("AppDataUtils getUpdateAppInfo>>");
        Intent intent = new Intent(context, UpdateService.class);
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                LogL.d("AppDataUtils getUpdateAppInfo onServiceConnected>>");
                final ServiceConnection connection = this;
                try {
                    ((IUpdateAppService)arg1).updateAppInfo(new IUpdateListener() {

                        @Override
                        public void updateSuccess() throws RemoteException {
                            context.unbindService(connection);
                        }

                        @Override
                        public void updateError() throws RemoteException {
                            context.unbindService(connection);
                        }

                        @Override
                        public IBinder asBinder() {
                            return null;
                        }
                    });
                } catch (Exception e) {
                    LogL.d("AppDataUtils getUpdateAppInfo onServiceConnected Exception>>" + e);
                    e.printStackTrace();
                    context.unbindService(connection);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogL.d("AppDataUtils getUpdateAppInfo onServiceDisconnected>>");
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR. The background step polls AppDataManager for the app list,
     * sends the entries without a recent entry to DataServer, and blocks until one of the three
     * listener callbacks releases the latch. onPostExecute then invokes the callback on the main
     * thread and afterwards sets data state 2 on success or 0 on failure.
     */
    public static void checkUpdates(final Context context, final UpdateCallback callback) {
        new AsyncTask<Void, Integer, Void>() {
            ArrayList<AppData> updateList = new ArrayList<>();
            // With a count of one, the first countDown releases await and later calls have no
            // effect. countDown happens-before await returns, so success, errorMessage and
            // updateList written in the callbacks are visible after the wait.
            CountDownLatch latch = new CountDownLatch(1);
            boolean     success = false;
            String      errorMessage;

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<AppData> dataList = AppDataManager.getInstance().getAppDataList();
                int    wait = 0;
                // 最多等待 12 秒, 直到应用列表加载完成
                while (dataList == null && wait < 12000) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        LogL.d("AppDataUtils getUpdateAppInfo wait Exception>>" + e);
                    }
                    wait += 2000;
                    dataList = AppDataManager.getInstance().getAppDataList();
                }
                // With no list after polling, the latch is released at once and success stays
                // false, so onError is reported.
                if (dataList == null) {
                    latch.countDown();
                } else {
                    ArrayList<AppData> list = new ArrayList<>();
                    for (AppData appData : dataList) {
                        // Packages for which hasRecentEntry returns true are left out of the
                        // request.
                        if (!AppDataManager.getInstance().hasRecentEntry(appData.mPackageName)) {
                            list.add(appData);
                        }
                    }
                    // updateList is handed to DataServer here and later passed unchanged to
                    // callback.onSuccess. onGetDataOver and onGetDataSuccess both count as
                    // success.
                    DataServer.getUpdateInfo(context, list, updateList, new DataGetListener() {
                        @Override
                        public void onGetDataOver() {
                            LogL.d("AppDataUtils getUpdateAppInfo onGetDataOver");
                            success = true;
                            latch.countDown();
                        }

                        @Override
                        public void onGetDataSuccess() {
                            LogL.d("AppDataUtils getUpdateAppInfo onGetDataSuccess");
                            success = true;
                            latch.countDown();
                        }

                        @Override
                        public void onGetDataError(String err) {
                            LogL.d("AppDataUtils getUpdateAppInfo onGetDataError");
                            errorMessage = err;
                            success = false;
                            latch.countDown();
                        }
                    });
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void object) {
                if (success) {
                    LogL.d("AppDataUtils getUpdateAppInfo>>success >>" + callback);
                    if (callback != null) {
                        callback.onSuccess(updateList);
                    }
                    AppDataManager.getInstance().setDataState(2);
                } else {
                    LogL.d("AppDataUtils getUpdateAppInfo>>error>>" + errorMessage);
                    if (callback != null) {
                        callback.onError();
                    }
                    AppDataManager.getInstance().setDataState(0);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Selects each entry with both install and update info whose installed version is below the
     * update versionCode. totalSize sums the update sizes of all selected entries. allChecked
     * turns false when a selected entry whose mState is not 18, 19 or 15 has no download info or
     * has a download status other than 11 or 13.
     */
    public static ArrayList<AppData> getUpdateList(UpdateCheckResult result) {
        LogL.d("AppDataUtils getUpdateList>>>>>>");
        ArrayList<AppData> dataList = AppDataManager.getInstance().getAppDataList();
        ArrayList<AppData>      updateList = new ArrayList<>();
        boolean allChecked = true;
        long                    totalSize = 0;
        // Reads the manager's current list directly, so loadInstalledApps must have stored one
        // before this is called.
        for (AppData appData : dataList) {
            if (appData.mInstallInfo != null && appData.mUpdateInfo != null
                    && appData.mInstallInfo.mVersion < appData.mUpdateInfo.mVersionCode) {
                totalSize += appData.mUpdateInfo.mSize;
                if (appData.mState != 18
                        && appData.mState != 19
                        && appData.mState != 15) {
                    if (appData.mDownloadInfo == null) {
                        allChecked = false;
                        LogL.d("UpdateAppActivity updateList[mDownloadInfo == null] >>>>>>" + appData.mApkName);
                    } else {
                        int state = appData.mDownloadInfo.status;
                        LogL.d("UpdateAppActivity updateList[state == " + state + "] >>>>>>" + appData.mApkName);
                        if (state != 11 && state != 13) {
                            allChecked = false;
                        }
                    }
                } else {
                    LogL.d("UpdateAppActivity updateList[appData.mState == " + appData.mState + "]  >>>>>>" + appData.mApkName);
                }
                // Every qualifying entry is added, whether checked or not.
                updateList.add(appData);
            }
        }
        // Example: A with version 3 against 5, size 10 and mState 18, plus B with 2 against 4,
        // size 20, mState 17 and download status 11, give totalSize 30 and allChecked true. If B
        // had no download info, allChecked would be false.
        if (result != null) {
            result.totalSize = totalSize;
            result.allChecked = allChecked;
        }
        return updateList;
    }

    /**
     * The defaults match an empty update list: no size and nothing unchecked.
     */
    public static class UpdateCheckResult {

        public long totalSize = 0;

        public boolean allChecked = true;
    }

    public interface UpdateCallback {

        public void onSuccess(ArrayList<AppData> updateList);

        public void onError();
    }
}
