/*
 * Finds every file ending in ".apk" under external storage and sorts the results for display.
 * scanApkFiles runs an AsyncTask whose background step walks the directory tree depth-first
 * through collectApkFiles, which builds one ApkFileInfo per archive with createApkInfo. The
 * main-thread step then distributes the collected entries into the four caller-owned lists by
 * mType and notifies the listener. createApkInfo reads each archive through PackageManager and
 * compares its versionCode with whatever AppData AppDataManager holds for that package at scan
 * time, so the labels reflect that data.
 */
package com.taldalia.avatar.appcenter.untils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import base.utils.PackageUtils2;
import base.utils.StringUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.ApkFileInfo;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

import java.io.File;
import java.util.ArrayList;

public class ApkFileUtils {

    /**
     * The four lists are cleared and filled only in onPostExecute, on the main thread, so callers
     * see them change only just before the listener fires; the listener may be null.
     */
    public static void scanApkFiles(final Context context, final ArrayList<ApkFileInfo> normalList,
                                final ArrayList<ApkFileInfo> typeOneList, final ArrayList<ApkFileInfo> typeTwoList,
                                final ArrayList<ApkFileInfo> typeThreeList, final OnGetDataListener listener) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks
        // instead of waiting in the default serial queue.
        new AsyncTask<Void, Integer, Void>() {
            // Private to this task: it is written only in doInBackground and read only in
            // onPostExecute, which AsyncTask runs after the background step has finished.
            ArrayList<ApkFileInfo> fileList = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... arg0) {
                String sd = Environment.getExternalStorageDirectory().getPath();
                File file = new File(sd);
                collectApkFiles(context, file, this.fileList);
                LogL.d("ApkFileUtils getFileList doInBackground >>" + this.fileList.size());
                return null;
            }

            @Override
            protected void onPostExecute(Void result1) {
                // Each scan refills all four lists.
                normalList.clear();
                typeOneList.clear();
                typeTwoList.clear();
                typeThreeList.clear();
                for (ApkFileInfo info : this.fileList) {
                    // createApkInfo sets type 0 (archive parsed), 2 (archive unreadable) or 3 (its
                    // app not installed). Any other value falls back to normalList.
                    switch (info.mType) {
                        case 0:
                            normalList.add(info);
                            break;
                        case 1:
                            typeOneList.add(info);
                            break;
                        case 2:
                            typeTwoList.add(info);
                            break;
                        case 3:
                            typeThreeList.add(info);
                            break;
                        default:
                            normalList.add(info);
                            break;
                    }
                }
                if (listener != null) {
                    listener.onGetDataSuccess();
                }
            }}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets mType to 0 when the archive parses, then overrides it to 3 when AppDataManager has no
     * entry or no install info for the package. It uses 2, with the file name as the label, when
     * getPackageArchiveInfo returns null. Version label example with archive versionCode 5: a
     * network version of 7 gives the net-newer text; otherwise an installed version of 5 or higher
     * gives the old text, and an installed version of 4 gives the file-newer text.
     */
    private static ApkFileInfo createApkInfo(Context context, PackageManager pm, File file) {
        ApkFileInfo info = new ApkFileInfo();
        info.mFilePath = file.getAbsolutePath();
        info.mSizeLong = file.length();
        info.mSizeStr = StringUtils.formatSize(info.mSizeLong);
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            // 指定安装包路径, 以便读取其名称和图标
            if (packageInfo.applicationInfo != null) {
                packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
            }
            info.mType = 0;
            info.mPackageName = packageInfo.packageName;
            info.mAppName = PackageUtils2.getAppLabel(pm, packageInfo);
            info.mVersionName = packageInfo.versionName;
            info.mVersion = packageInfo.versionCode;
            info.mAppIcon = PackageUtils2.getAppIcon(pm, packageInfo);
            AppData appData = AppDataManager.getInstance().getAppData(packageInfo.packageName);
            if (appData == null) {
                info.mVersionCheck = context.getString(R.string.manager_FileVersionFileNew);
            } else {
                if (appData.mNetInfo != null && appData.mNetInfo.mVersion > info.mVersion) {
                    info.mVersionCheck = context.getString(R.string.manager_FileVersionNetNew);
                } else if (appData.mInstallInfo != null && appData.mInstallInfo.mVersion >= info.mVersion) {
                    info.mVersionCheck = context.getString(R.string.manager_FileVersionOld);
                } else {
                    info.mVersionCheck = context.getString(R.string.manager_FileVersionFileNew);
                }
            }
            // Runs after the label is chosen, so a type-3 entry still carries a label. That label
            // is always the net-newer or file-newer text, since the old text needs install info.
            if (appData == null || appData.mInstallInfo == null) {
                info.mType = 3;
            }
        } else {
            info.mType = 2;
            info.mAppName = file.getName();
            info.mVersionCheck = context.getString(R.string.manager_FileVersionFileErr);
        }
        return info;
    }

    /**
     * Recurses into each subdirectory, so the whole tree under root is visited depth-first and
     * entries are appended in listing order. listFiles returns null for directories it cannot
     * read, and those are skipped. The suffix test is case-sensitive, so "X.APK" is not collected.
     */
    private static void collectApkFiles(Context context, File root, ArrayList<ApkFileInfo> fileList) {
        LogL.d("ApkFileUtils getFileInfo >>" + root);
        PackageManager pm = context.getPackageManager();
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        collectApkFiles(context, file, fileList);
                    } else {
                        if (file.getName().endsWith(".apk")) {
                            fileList.add(createApkInfo(context, pm, file));
                        }
                    }
                }
            }
        }
    }

    public interface OnGetDataListener {

        void onGetDataSuccess();
    }
}
