package com.taldalia.avatarlauncher.multiapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import base.utils.ToastUtils;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppLauncher;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;

/**
 * Opens a clone from its home-screen shortcut (the intent of ApkItem.getIntent: the package in
 * the uri extra, the clone's user id): the launch goes the clone panel's way (sign-in, IMEI, VIP
 * check) from this invisible screen, which keeps the check's dialogs; it closes when one comes
 * back to it.
 */
public class ShortcutHandleActivity extends Activity {
    private boolean left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutHandleRunner.create(this).run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (left) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        left = true;
    }

    void handleShortcut() {
        Intent intent = getIntent();
        String packageName = MultiAppUtils.getUriParamValue(intent, "package");
        ApkItem item = packageName == null ? null
                : MultiAppUtils.getConfig().getApkItem(packageName, MultiAppUtils.getUserId(intent));
        if (item == null) {
            ToastUtils.show(this, (packageName == null ? "" : packageName) + getString(R.string.app_has_deleted));
            finish();
            return;
        }
        MultiAppLauncher.launchWithLogin(this, item, true);
    }
}
