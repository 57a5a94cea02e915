package com.taldalia.avatarlauncher;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.support.v4.content.FileProvider;

import base.common.download.cache.DownloadDbManager;
import base.utils.network.RequestManager;

import com.taldalia.avatar.AppGlobals;
import com.lh.magic.client.manager.VirtualAppManager;
import com.taldalia.avatar.AppStart;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.cache.RegionDbHelper;
import com.taldalia.avatar.prefs.AccountPrefs;
import com.taldalia.avatar.prefs.AppPrefs;

import com.taldalia.avatarlauncher.changeapp.manager.ChangeAppManager;
import com.taldalia.avatarlauncher.multiapp.database.LocalDatabase;
import com.taldalia.avatarlauncher.multiapp.listing.AppListManager;

import demo.example.com.libex.database.LibDBManager;

import com.taldalia.avatarlauncher.folder.FolderFragmentManager;
import com.taldalia.avatarlauncher.guide.GuideManager;

import java.util.List;

/**
 * The app's Application in its host (robolectric.properties names it). A phone makes one
 * Application per process; Robolectric makes one per test in one JVM. So the process-wide holders
 * that keep their first context (AppPrefs, AccountPrefs, the region table, the download database, the FileProvider's roots)
 * or the last test's signed-in user (AppGlobals), refuse a second set-up
 * (AppDataManager) or hold the last test's unfinished work (DataServer's store preload; the Volley
 * queue, whose answers to the last test never reach its main thread and so keep their addresses'
 * waiting slots; they are cancelled, so that one delivered late is not run in the next test) are emptied first, as a new process has them. The stand-in server runs before the
 * app reads its address (AppStart.standIn); then the app's own start-up runs.
 */
public class HostLauncherApp extends LauncherApp {

    @Override
    public void onCreate() {
        setStaticField(AppDataManager.class, "instance", null);
        setStaticField(AppPrefs.class, "instance", null);
        setStaticField(AccountPrefs.class, "instance", null);
        setStaticField(RegionDbHelper.class, "instance", null);
        setStaticField(AppGlobals.class, "cachedUser", null);
        setStaticField(AppGlobals.class, "userLoaded", false);
        setStaticField(AppGlobals.class, "deviceId2", null);
        setStaticField(DownloadDbManager.class, "dbHelper", null);
        setStaticField(LocalDatabase.class, "cacheHelper", null);
        setStaticField(FolderFragmentManager.class, "sInstance", null);
        setStaticField(GuideManager.class, "instance", null);
        ((java.util.Map<?, ?>) getStaticField(FileProvider.class, "sCache")).clear();
        setStaticField(LocalDatabase.class, "payHelper", null);
        setStaticField(LibDBManager.class, "helper", null);
        setStaticField(ChangeAppManager.class, "instance", null);
        for (String list : new String[] {"pickApps", "listItems", "launcherApps"}) {
            setStaticField(AppListManager.class, list, null);
        }
        ((java.util.Set<?>) getField(VirtualAppManager.getInstance(), "running")).clear();
        RequestManager requests = getStaticField(RequestManager.class, "instance");
        if (requests != null && getField(requests, "requestQueue") != null) {
            requests.getRequestQueue().cancelAll(request -> true);
            requests.getRequestQueue().stop();
            setField(requests, "requestQueue", null);
        }
        setStaticField(DataServer.class, "mGetHotPageDataTask", null);
        setStaticField(DataServer.class, "mWaitHotPageSignal", null);
        for (String list : new String[] {"mBannerDataList", "mAppDataList", "mNavDataList"}) {
            ((List<?>) getStaticField(DataServer.class, list)).clear();
        }
        try {
            AppStart.standIn();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
