package com.taldalia.avatarlauncher;

import android.app.Application;

import com.taldalia.avatar.AtController;

/**
 * The application object the manifest names: it runs the app-wide start-up once per process.
 */
public class LauncherApp extends Application {

    private static LauncherApp instance;

    public static LauncherApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AtController.init(this);
    }
}
