package com.taldalia.avatarlauncher.multiapp.hook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lh.magic.client.core.LibCore;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

/**
 * Requests made from inside a clone: an APK it asks to install is cloned as the launcher clones an
 * app (through the VIP check, over the app in front), and a package it asks to remove is removed
 * from user 0 as from the launcher.
 */
public class ContextAppHook implements LibCore.AppRequestListener {
    private final Context context;

    public ContextAppHook(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            VaReqInfo reqInfo = new VaReqInfo(String.valueOf(info.applicationInfo.loadLabel(pm)),
                    info.packageName, apkPath, info.versionName, true, false, false, 1);
            Activity top = MultiAppUtils.getConfig().getTopActivity();
            PluginInstaller.startWithUserId(top != null ? top : context, reqInfo);
        }
    }

    @Override
    public void onRequestUninstall(String packageName) {
        PluginInstaller.uninstall(context, packageName, 0, 0);
    }
}
