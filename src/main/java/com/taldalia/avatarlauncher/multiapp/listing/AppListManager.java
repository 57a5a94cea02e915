/*
 * Builds and caches three app lists: installed packages offered for adding, launcher activities,
 * and camera and image-picker apps. init must run before getInstance, which otherwise throws. The
 * lists are static and survive a new init, but the dirty flags belong to the instance.
 * refreshAsync sets every flag, then reloads the launcher and picker lists off the calling thread,
 * while getListItems rebuilds its list on its next call. Package scanning goes through
 * queryInstalledPackages, and createAddAppData turns each PackageInfo into an AddAppData row.
 */
package com.taldalia.avatarlauncher.multiapp.listing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.taldalia.avatar.utils.AtUtils;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.AddAppData;
import com.taldalia.avatarlauncher.multiapp.model.AppListDriverData;
import com.taldalia.avatarlauncher.multiapp.model.LauncherAppinfo;
import com.taldalia.avatarlauncher.multiapp.model.ListItemData;
import com.taldalia.avatarlauncher.multiapp.model.PickAppInfo;
import com.taldalia.avatarlauncher.multiapp.model.SubTitleData;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants;

import java.util.ArrayList;
import java.util.List;

public class AppListManager {
    private static AppListManager instance;
    private static ArrayList<PickAppInfo> pickApps;
    private static ArrayList<ListItemData> listItems;
    private static ArrayList<LauncherAppinfo> launcherApps;
    /**
     * Each flag forces its matching list to be rebuilt on the next load or get call, even when a
     * cached list exists.
     */
    private boolean listItemsDirty;
    private boolean launcherAppsDirty;
    private boolean pickAppsDirty;

    private AppListManager() {
    }

    /**
     * Only delegates, so refresh is asynchronous too and returns before any list is reloaded.
     */
    public void refresh(final Launcher launcher) {
        refreshAsync(launcher);
    }

    public void refreshAsync(final Launcher launcher) {
        // The flags are set before the background task starts, so a getListItems call made while
        // the task runs still rebuilds; the list items themselves are not loaded here.
        listItemsDirty = true;
        launcherAppsDirty = true;
        pickAppsDirty = true;

        AtUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // A null launcher leaves the flags set and loads nothing.
                if (launcher != null) {
                    loadLauncherApps(launcher, true);
                    loadPickApps(launcher, true);

                    // The listener is called through post on mChangeAppLay, so it runs on that
                    // view's thread after both loads finish; the panel is made when first opened.
                    if (launcher.mChangeAppLay != null) {
                        launcher.mChangeAppLay.post(new Runnable() {
                            @Override
                            public void run() {
                                if (launcher.mChangeAppLay.appsLoadedListener != null) {
                                    launcher.mChangeAppLay.appsLoadedListener.onAppsLoaded(false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public static AppListManager getInstance() {
        if (instance == null) {
            // Thrown when init has never been called.
            throw new RuntimeException("setup SubscribeManager first");
        }
        return instance;
    }

    public static void init() {
        if (instance!=null){

        }
        // Each call makes a fresh instance with every flag false, while the static lists keep
        // their earlier contents.
        instance = new AppListManager();
    }

    public ArrayList<ListItemData> getListItems(Context context) {
        // The flag is cleared before the rebuild and a new list object is made, so callers still
        // holding the old list do not see the update.
        if (listItems == null || listItemsDirty) {
            listItemsDirty = false;
            //构造ListItemData
            listItems = new ArrayList<>();
            SubTitleData titleData = new SubTitleData();
            listItems.add(titleData);
            titleData.mTitle = context.getResources().getString(R.string.TopApp);
            List<PackageInfo> addAppInfos = queryInstalledPackages(context,
                    context.getResources().getString(R.string.main_app_pkg),
                    context.getResources().getString(R.string.second_app_pkg));
            PackageManager pm = context.getPackageManager();
            //经过过滤的剩下的列表
            for (PackageInfo p : addAppInfos) {
                AddAppData data = createAddAppData(context, p, pm);
                listItems.add(data);
            }
            // Counts only the app rows, because the title is the single earlier entry. With three
            // packages the list holds four entries here, so mCount becomes 3, and the driver row
            // appended next makes five.
            titleData.mCount = listItems.size() - 1;

            AppListDriverData driverData = new AppListDriverData();
            listItems.add(driverData);
        }
        return listItems;
    }

    public ArrayList<LauncherAppinfo> getLauncherApps() {
        // Returns null until loadLauncherApps has run once.
        return launcherApps;
    }

    public void setLauncherAppsDirty(boolean dirty) {
        this.launcherAppsDirty = dirty;
    }

    public ArrayList<LauncherAppinfo> loadLauncherApps(Context context, boolean force) {
        if (launcherApps == null || force || launcherAppsDirty) {
            // The same list object is kept and refilled in place, so a reference taken from
            // getLauncherApps sees the new data.
            if (launcherApps == null) {
                launcherApps = new ArrayList<>();
            }

            ArrayList<LauncherAppinfo> s = new ArrayList<>();
            ArrayList<LauncherAppinfo> o = new ArrayList<>();

            PackageManager pm = context.getPackageManager();
            launcherAppsDirty = false;
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // One entry per launcher-category activity, so a package with two launcher activities
            // gives two entries.
            List<ResolveInfo> afs = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo af : afs) {
                LauncherAppinfo ai = new LauncherAppinfo();
                ai.pkN = af.activityInfo.packageName;
                ai.clsN = af.activityInfo.name;
                // System packages go to s and the rest to o. s is copied in first, so system apps
                // lead the list, and each group keeps the PackageManager order.
                if (LauncherUtilities.isSystemPackage(pm, ai.pkN)) {
                    s.add(ai);
                } else {
                    o.add(ai);
                }
            }

            launcherApps.clear();
            if (s.size() > 0) launcherApps.addAll(s);
            if (o.size() > 0) launcherApps.addAll(o);
        }
        return launcherApps;
    }

    public ArrayList<PickAppInfo> loadPickApps(Context context, boolean force) {
        if (pickApps == null || force || pickAppsDirty) {
            pickAppsDirty = false;
            // A new list is made each time, unlike in loadLauncherApps.
            pickApps = new ArrayList<>();
            //为跳转到系统相机准备数据
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Camera handlers come first with mCameraFlag true, and MATCH_ALL also returns
            // activities that are not defaults.
            List<ResolveInfo> camApps = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_ALL);
            for (ResolveInfo ri : camApps) {
                PickAppInfo pai = new PickAppInfo();
                pai.mCameraFlag = true;
                pai.mResolveInfo = ri;
                pickApps.add(pai);
            }
            //为图片选择准备数据（跳转到系统图库）
            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
            choosePictureIntent.setType("image/*");
            // This local result list hides the field, so entries are added through this.pickApps;
            // after the block, pickApps names the field again, and that is what is returned.
            List<ResolveInfo> pickApps = context.getPackageManager().queryIntentActivities(choosePictureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : pickApps) {
                PickAppInfo pai = new PickAppInfo();
                pai.mCameraFlag = false;
                pai.mResolveInfo = ri;
                this.pickApps.add(pai);
            }
        }
        return pickApps;
    }

    private List<PackageInfo> queryInstalledPackages(Context context, String topAppMain, String topApp2) {
        PackageManager pm = context.getPackageManager();
        //重新查询最新的外部应用列表，得到PackageInfo
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        //先加入除了主、副 头部应用的其它应用
        List<PackageInfo> commonApps = new ArrayList<PackageInfo>();
        List<PackageInfo> importantApps = new ArrayList<PackageInfo>();
        List<PackageInfo> importantApps_S = new ArrayList<PackageInfo>();
        List<PackageInfo> allOtherApps = new ArrayList<PackageInfo>();
        PackageInfo mMainApp = null;
        PackageInfo mSecondApp = null;
        for (PackageInfo p : packages) {
            // Any package whose name contains com.taldalia is dropped before every other check,
            // even when it is the main or the second top app.
            if (p != null && p.packageName != null && p.packageName.contains("com.taldalia")) {
                continue;
            }

            // Null entries and this app's own package are skipped.
            if (p != null && p.packageName != null && !p.packageName.equals(context.getPackageName())) {
                //主app放在列表顶端
                if (p.packageName.equals(topAppMain)) {
                    mMainApp = p;
                    continue;
                }

                //副app放在列表的最前面
                if (p.packageName.equals(topApp2)) {
                    mSecondApp = p;
                    continue;
                }

                //判断是否有启动Intent，以此判定是不是普通app
                if (pm.getLaunchIntentForPackage(p.packageName) != null) {
                    //将热门app排在普通app之前
                    boolean addedFlag = false;
                    // Packages without a launch intent never get here. A match in PRIMARY_PACKAGES
                    // goes to commonApps and one in SECONDARY_PACKAGES to importantApps; within
                    // each group the order follows getInstalledPackages, not the constant arrays.
                    for (String s : MultiAppConstants.PRIMARY_PACKAGES) {
                        if (p.packageName.equals(s)) {
                            commonApps.add(p);
                            addedFlag = true;
                            break;
                        }
                    }
                    if (!addedFlag) {
                        //可能是热门副app
                        for (String s : MultiAppConstants.SECONDARY_PACKAGES) {
                            if (p.packageName.equals(s)) {
                                importantApps.add(p);
                                addedFlag = true;
                                break;
                            }
                        }

                        if (!addedFlag) {
                            //判断既不是预订重要应用也没包含在系统应用，则为普通应用(非系统应用)
                            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                allOtherApps.add(p);
                            }
                        }
                    }
                }

            }
        }

        //开始合并各个分类列表
        List<PackageInfo> newList = new ArrayList<PackageInfo>();
        // The final order is main app, second app, primary, secondary, then the remaining user
        // apps; a top app that was not found is simply not added.
        if (mMainApp != null) {
            newList.add(mMainApp);
        }

        if (mSecondApp != null) {
            newList.add(mSecondApp);
        }

        newList.addAll(commonApps);
        newList.addAll(importantApps);
        newList.addAll(allOtherApps);
        return newList;
    }

    private AddAppData createAddAppData(Context context, PackageInfo appPkgInfo, PackageManager pm) {
        AddAppData data = new AddAppData();

        data.mAppPkgInfo = appPkgInfo;
        // The label is loaded through the package manager, and sourceDir is the path of the
        // installed APK.
        data.mAppLabel = appPkgInfo.applicationInfo.loadLabel(pm).toString();
        data.mApkFile = appPkgInfo.applicationInfo.sourceDir;
        data.mPackageName = appPkgInfo.applicationInfo.packageName;

        // The tip is a single space rather than empty, and mVersion may be null when the package
        // sets no versionName.
        data.mAppTip = " ";

        data.mVersion = appPkgInfo.versionName;

        return data;
    }
}
