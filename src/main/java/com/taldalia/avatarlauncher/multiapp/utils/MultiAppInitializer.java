/*
 * Starts the LibCore virtual-app engine and registers the callbacks it invokes while it
 * initializes. init runs the engine's startup and prints any Throwable instead of letting it
 * propagate. setupCoreCallbacks supplies one callback object: onInitialized hooks the install
 * listener, onInstallDelegates registers three hook delegates, and onConfigure adds a context hook
 * plus a fixed list of packages marked as outside packages.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.content.Context;

import app.storage.AppInstallListener;
import com.lh.magic.client.core.LibCore;
import com.taldalia.avatarlauncher.multiapp.hook.ContextAppHook;
import com.taldalia.avatarlauncher.multiapp.hook.IdentityStringHook;
import com.taldalia.avatarlauncher.multiapp.hook.NoopActivityCallback;
import com.taldalia.avatarlauncher.multiapp.hook.TaskDescriptionHook;

public class MultiAppInitializer {

    public static void init(Context context) {
        try {
            LibCore core = LibCore.get();
            // Any failure during startup, Errors included, is caught below, so the caller carries
            // on even when the engine did not start.
            core.startup(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setupCoreCallbacks(final Context context) {
        final LibCore core = LibCore.get();
        // The context captured here stays referenced by the callbacks for as long as LibCore keeps
        // them.
        core.initialize(new LibCore.InitCallback() {

            @Override
            public void onInitialized() {
                AppInstallListener.install(context);
            }

            @Override
            public void onInstallDelegates() {
                core.setDelegate(new NoopActivityCallback());
                core.setDelegate(new IdentityStringHook());
                core.setDelegate(new TaskDescriptionHook());
            }

            @Override
            public void onConfigure() {
                core.setDelegate(new ContextAppHook(context));

                // Each package name is registered on its own line, so supporting another one means
                // adding one more call here.
                core.addOutsidePackage("com.tencent.mobileqq");
                core.addOutsidePackage("com.tencent.mobileqqi");
                core.addOutsidePackage("com.tencent.minihd.qq");
                core.addOutsidePackage("com.tencent.qqlite");
                core.addOutsidePackage("com.facebook.katana");
                core.addOutsidePackage("com.whatsapp");
                core.addOutsidePackage("com.tencent.mm");
            }
        });
    }

}
