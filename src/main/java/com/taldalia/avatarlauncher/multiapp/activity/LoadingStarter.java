/*
 * A single shared, stateless Runnable whose run calls LoadingActivity.ensureMinDelay; getInstance
 * returns that same object on every call.
 */
package com.taldalia.avatarlauncher.multiapp.activity;

final class LoadingStarter implements Runnable {
    private static final Runnable INSTANCE = new LoadingStarter();

    private LoadingStarter() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        LoadingActivity.ensureMinDelay();
    }
}
