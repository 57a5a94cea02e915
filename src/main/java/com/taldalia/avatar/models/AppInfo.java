/*
 * Describes one installed app for display and launching: identity and version fields, package
 * manager metadata, a lazily resolved icon and a launcher intent. getAppIcon(Context) fills the
 * appIcon field that the no-argument getter and the setter share. The launch Intent exists only
 * after setIntent has been called.
 */
package com.taldalia.avatar.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import base.utils.NetworkUtils;

public class AppInfo {
    private String packageName;
    private boolean isSystemApp;
    private ApplicationInfo applicationInfo;
    private PackageInfo pkgInfo;
    private String appLabel;
    private BitmapDrawable appIcon;
    private int versionCode;
    private String versionName;
    private String className;
    private ActivityInfo activityInfo;
    private Intent intent;

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public BitmapDrawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(BitmapDrawable appIcon) {
        this.appIcon = appIcon;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getClassName() {
        return className;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public PackageInfo getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(PackageInfo pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * Returns the cached icon if one is set; otherwise loads it and caches the result. When both
     * applicationInfo and activityInfo are null, the result is null and nothing is cached, so a
     * later call tries again once either is set.
     */
    public BitmapDrawable getAppIcon(Context context) {
        if (appIcon == null) {
            PackageManager pm = context.getPackageManager();
            // applicationInfo takes priority, so the activity's icon is used only when no
            // applicationInfo was set.
            Drawable icon = applicationInfo != null ? applicationInfo.loadIcon(pm)
                    : activityInfo != null ? activityInfo.loadIcon(pm) : null;
            // an adaptive or vector icon is drawn into a bitmap of its own size
            appIcon = icon == null || icon instanceof BitmapDrawable ? (BitmapDrawable) icon
                    : new BitmapDrawable(context.getResources(), NetworkUtils.drawableToBitmap(icon,
                    icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
        }
        return appIcon;
    }

    /**
     * Builds an explicit launcher intent for the given package and activity class. NEW_TASK lets
     * it be started from a non-activity context, and RESET_TASK_IF_NEEDED lets an existing task of
     * that app be reset when brought forward. It does not change packageName or className.
     */
    public void setIntent(String pkgname, String clsname) {
        ComponentName comp = new ComponentName(pkgname, clsname);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(comp);
        // setFlags replaces any earlier flags rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Null until setIntent has been called.
     */
    public Intent getIntent() {
        return intent;
    }

}
