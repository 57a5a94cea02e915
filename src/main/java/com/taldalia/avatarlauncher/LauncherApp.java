package com.taldalia.avatarlauncher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.taldalia.avatar.AtController;
import com.taldalia.avatarlauncher.folder.AssetBitmapLoader;
import com.taldalia.avatarlauncher.folder.FolderFragmentManager;
import com.taldalia.avatarlauncher.guide.GuideManager;
import com.taldalia.avatarlauncher.homepolicy.HomePolicy;
import com.taldalia.avatarlauncher.multiapp.database.LocalDatabase;
import com.taldalia.avatarlauncher.multiapp.listing.AppListManager;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppInitializer;
import com.taldalia.avatarlauncher.theme.util.ToastUtils;

/**
 * The application object the manifest names: it runs the app-wide start-up once per process.
 */
public class LauncherApp extends Application {

    private static LauncherApp instance;

    /** Width of the screen in pixels. */
    public static int screenWidth;

    private DynamicGrid dynamicGrid;
    private IconCache iconCache;
    private AppConfig appConfig;

    public static LauncherApp getInstance() {
        return instance;
    }

    /** The cloning engine starts with the process, before anything else reads it. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiAppInitializer.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AtController.init(this);
        HomePolicy.getInstance().init(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        dynamicGrid = new DynamicGrid(this);
        iconCache = new IconCache(this);
        appConfig = new AppConfig();
        registerActivityLifecycleCallbacks(appConfig.activityTracker);
        MultiAppInitializer.setupCoreCallbacks(this);
        LocalDatabase.init(this);
        AppListManager.init();
        ToastUtils.getInstance().init(this);
        AssetBitmapLoader.setup(this);
        FolderFragmentManager.init();
        GuideManager.setup();
        ThemeManager.getInstance().setup(this);
        ThemeManager.getInstance().init(this, screenWidth, getResources().getDisplayMetrics().heightPixels);
    }

    /** The name of the launcher's shared preferences. */
    public static String getPrefsName() {
        return "com.taldalia.avatarlauncher.prefs";
    }

    /** Folders grow by rows as items come and scroll, so their grid has no row limit. */
    public static boolean hasUnlimitedGrid() {
        return true;
    }

    /** A widget provider can be hosted when its receiver is installed. */
    public boolean isProviderSupported(ComponentName provider) {
        try {
            getPackageManager().getReceiverInfo(provider, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public DynamicGrid getDynamicGrid() {
        return dynamicGrid;
    }

    public DynamicGrid getDeviceHolder() {
        return dynamicGrid;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Context getContext() {
        return this;
    }

    public Context getAppContext() {
        return this;
    }

    public boolean isTablet() {
        return DeviceProfile.isTablet();
    }

    public boolean isLargeScreen() {
        return DeviceProfile.isLargeScreen();
    }

    /** Small screens use the compact drop-target bar (icons only). */
    public boolean isCompactLayout() {
        return !DeviceProfile.isLargeScreen();
    }
}
