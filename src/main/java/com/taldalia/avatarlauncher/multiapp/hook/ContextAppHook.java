package com.taldalia.avatarlauncher.multiapp.hook;

import android.content.Context;

import com.lh.magic.client.core.LibCore;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

/**
 * Requests made from inside a clone: an APK it asks to install goes into the engine, and a package
 * it asks to remove is removed from user 0 as from the launcher.
 */
public class ContextAppHook implements LibCore.AppRequestListener {
    private final Context context;

    public ContextAppHook(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String apkPath) {
        LibCore.get().b(apkPath, 8);
    }

    @Override
    public void onRequestUninstall(String packageName) {
        PluginInstaller.uninstall(context, packageName, 0, 0);
    }
}
