/*
 * Thin wrappers over PackageManager and system Intents for listing apps, reading their info, and
 * opening the install or uninstall screens. Installing and checking APKs are handed to AppUpdater,
 * and the icon lookup to PackageInfoHelper. Methods that take a PackageInfo read its
 * applicationInfo.
 */
package base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.taldalia.avatar.appwidget.msgsetting.PackageInfoHelper;
import com.taldalia.avatar.utils.update.AppUpdater;

import java.io.File;
import java.util.List;

/** PackageManager lookups and the system install/uninstall screens. */
public class PackageUtils2 {

    public static void uninstallApp(Context context, String packageName) {
        // A package: URI with ACTION_DELETE opens the system uninstall screen. The user confirms
        // there, so the app is not yet removed when this returns.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApp(Context context, String packageName, String apkPath) {
        AppUpdater.installApk(context, new File(apkPath));
    }

    public static boolean isApkValid(Context context, File apk) {
        return AppUpdater.isValidApk(context, apk);
    }

    /** The installed app's icon, or null when it isn't installed. */
    public static Drawable getAppIconByName(Context context, String packageName) {
        return PackageInfoHelper.getAppIcon(context, packageName);
    }

    public static String getAppLabel(PackageManager pm, PackageInfo info) {
        return info.applicationInfo.loadLabel(pm).toString();
    }

    public static Drawable getAppIcon(PackageManager pm, PackageInfo info) {
        return info.applicationInfo.loadIcon(pm);
    }

    public static List<PackageInfo> getInstalledApps(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** The size in bytes of the package's APK file. */
    public static long getApkSize(PackageManager pm, PackageInfo info) {
        // sourceDir is the path of the base APK. File.length gives 0 when that path can't be read.
        return new File(info.applicationInfo.sourceDir).length();
    }

    public static boolean isSystemApp(PackageInfo info) {
        // Tests only the FLAG_SYSTEM bit and ignores the other flags.
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static int getVersionCode(Context context) {
        return NetworkUtils.getVersionCode(context);
    }

    /** The installed package's info, or null when it isn't installed. */
    public static PackageInfo getPackageInfo(String packageName, Context context) {
        // NameNotFoundException becomes null, so callers test for null instead of catching it.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
