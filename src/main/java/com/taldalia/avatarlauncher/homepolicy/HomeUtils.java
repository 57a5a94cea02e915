package com.taldalia.avatarlauncher.homepolicy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import java.util.List;

/**
 * The device's home apps as HomePolicy asks for them: the installed homes, the one the system
 * resolves HOME to, the chooser, the home settings, and locking this launcher as home.
 */
public class HomeUtils {

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** Every activity that answers HOME. */
    public static List<ResolveInfo> getHomeResolveInfos(Context context) {
        return context.getPackageManager().queryIntentActivities(homeIntent(), 0);
    }

    /** The activity that HOME resolves to now (the system chooser when no home is chosen). */
    public static ResolveInfo getCurrentHome(Context context) {
        return context.getPackageManager().resolveActivity(homeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** The chosen home, or null when HOME goes to the system chooser or nowhere. */
    public static ResolveInfo getDefaultHome(Context context) {
        ResolveInfo home = getCurrentHome(context);
        if (home == null || home.activityInfo == null || "android".equals(home.activityInfo.packageName)) {
            return null;
        }
        return home;
    }

    /** True when the chosen home is a system app. */
    public static boolean isSystemHomeSet(Context context) {
        ResolveInfo home = getDefaultHome(context);
        return home != null && (home.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** Asks the user to pick the home app. */
    public static void showHomeChooser(Context context) {
        Intent chooser = Intent.createChooser(homeIntent(), null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** The system's home-app settings. */
    public static void openHomeSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Makes this app's home activity the preferred home, or drops that preference. */
    public static void setLockHome(Context context, boolean lock) {
        PackageManager pm = context.getPackageManager();
        try {
            if (!lock) {
                pm.clearPackagePreferredActivities(context.getPackageName());
                return;
            }
            List<ResolveInfo> homes = getHomeResolveInfos(context);
            ComponentName[] set = new ComponentName[homes.size()];
            ComponentName own = null;
            for (int i = 0; i < set.length; i++) {
                set[i] = new ComponentName(homes.get(i).activityInfo.packageName, homes.get(i).activityInfo.name);
                if (context.getPackageName().equals(set[i].getPackageName())) {
                    own = set[i];
                }
            }
            if (own == null) {
                return;
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, own);
        } catch (SecurityException e) {
            // only a system or device-owner app may set the preferred home
        }
    }
}
