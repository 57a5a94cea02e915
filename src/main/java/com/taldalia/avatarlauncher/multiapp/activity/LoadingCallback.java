/*
 * Adapts a LoadingActivity to the g interface. When a receives its result, the result is cast to
 * Void and passed to launchApkItem on the wrapped activity.
 */
package com.taldalia.avatarlauncher.multiapp.activity;

import c.a.g;

final class LoadingCallback implements g {
    private final LoadingActivity activity;

    private LoadingCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    public static g create(LoadingActivity activity) {
        return new LoadingCallback(activity);
    }

    @Override
    public void a(Object result) {
        activity.launchApkItem((Void) result);
    }
}
