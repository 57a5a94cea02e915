package com.taldalia.avatarlauncher;

import base.common.download.cache.DownloadDbManager;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.prefs.AppPrefs;

/**
 * The app's Application in its host (robolectric.properties names it). A phone makes one
 * Application per process; Robolectric makes one per test in one JVM. So the process-wide holders
 * that keep their first context (AppPrefs, the download database), refuse a second set-up
 * (AppDataManager) or hold the last test's unfinished store preload (DataServer) are emptied
 * first, as a new process has them. The stand-in server runs before
 * the app reads its address (AppStart.standIn); then the app's own start-up runs.
 */
public class HostLauncherApp extends LauncherApp {

    @Override
    public void onCreate() {
        clear(AppDataManager.class, "instance");
        clear(AppPrefs.class, "instance");
        clear(DownloadDbManager.class, "dbHelper");
        clear(DataServer.class, "mGetHotPageDataTask");
        clear(DataServer.class, "mWaitHotPageSignal");
        for (String list : new String[] {"mBannerDataList", "mAppDataList", "mNavDataList"}) {
            ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(DataServer.class, list)).clear();
        }
        try {
            com.taldalia.avatar.AppStart.standIn();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> holder, String field) {
        try {
            java.lang.reflect.Field f = holder.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
