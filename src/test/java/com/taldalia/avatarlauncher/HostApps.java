package com.taldalia.avatarlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Apps installed on the host device (Robolectric's package manager), each with one MAIN/LAUNCHER
 * activity, version 1.0 (code 1) and the APK path a device gives.
 */
public final class HostApps {
    public static final String[] SAMPLE = { "Phone", "Messages", "Browser", "Camera", "Calendar", "Clock",
            "Contacts", "Email", "Gallery", "Maps", "Music", "Notes", "Calculator", "Files", "Weather",
            "Settings", "Video", "Radio", "Recorder", "Compass", "Games", "News", "Store", "Health",
            "Wallet", "Translate" };

    private HostApps() {
    }

    /** Installs the sample apps (package com.example.<name>). */
    public static void installSamples(Context context) {
        for (String label : SAMPLE) {
            install(context, "com.example." + label.toLowerCase(), label);
        }
    }

    /** Installs a package whose activity <package>.Main is launchable; returns that activity. */
    public static ComponentName install(Context context, String packageName, String label) {
        return install(context, packageName, packageName + ".Main", label);
    }

    /** Installs a package whose given activity is launchable; returns that activity. */
    public static ComponentName install(Context context, String packageName, String activityName, String label) {
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.sourceDir = app.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        pkg.versionCode = 1;
        pkg.versionName = "1.0";
        pm.installPackage(pkg);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = activityName;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
        ComponentName component = new ComponentName(packageName, activity.name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }
}
