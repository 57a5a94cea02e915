/*
 * Acts as the launch gate. On creation it closes itself unless it is the task root; otherwise it
 * checks three runtime permissions and opens the main page once all are held. If any permission is
 * missing it requests all three with request code 1. onRequestPermissionsResult then either
 * continues to the main page or shows a tip and closes. goToMain finishes the splash right after
 * starting the main page.
 */
package com.taldalia.avatar.appcenter.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.untils.AppInitializer;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

public class SplashActivity extends Activity implements AppInitializer.InitCallback {

    private Context mContext;

    private long startTime;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogL.d("SplashActivity onCreate>>>>>");
        //判断当前Activity是否是任务栈中的根Activity
        if (!isTaskRoot()) {
            // When other activities already sit below this one in the task, the splash closes
            // without opening the main page again.
            finish();
        } else {
            CollectUtils.clearPage(null);
            mContext = this;

            startTime = System.currentTimeMillis();
            LogL.d("SplashActivity time>>"+(System.currentTimeMillis()-startTime));
            startInit();
        }
    }

    private void startInit() {
        checkPermissions();
    }

    private void goToMain() {
        StartActivity2.startMainPage(mContext);
        finish();
    }

    @Override
    public void onReady() {
        goToMain();
    }

    private boolean hasPermission(String per) {
        return ActivityCompat.checkSelfPermission(mContext, per) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermissions() {
        LogL.d("SplashActivity onActivityResult StartDoInit>>");
        // All three permissions must be granted to skip the request; if even one is missing, all
        // three are requested again.
        if (hasPermission(Manifest.permission.READ_PHONE_STATE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            goToMain();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
                // Request code 1 is the value onRequestPermissionsResult checks for.
                requestPermissions(permissions, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogL.d("SplashActivity onRequestPermissionsResult requestCode>>" + requestCode);
        if (requestCode == 1) {
            // An empty permissions array means the request was interrupted; in that case nothing
            // happens and the splash stays open.
            if (permissions.length > 0) {
                boolean granted = true;
                // A single denial fails the whole check: granting phone state and storage but
                // denying location still shows the tip and closes the splash.
                for (int result : grantResults) {
                    if (!(result == PackageManager.PERMISSION_GRANTED)) {
                        granted = false;
                    }
                }
                if (granted) {
                    goToMain();
                } else {
                    Toast.makeText(mContext, getString(R.string.no_permission_tip), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogL.d("SplashActivity onActivityResult requestCode>>" + requestCode);
        if (requestCode == 10086) {
            // Result code 1 stores need_show_dialog as 1 and then rechecks the permissions; any
            // other result code for this request closes the splash.
            if (resultCode == 1) {
                AppSharedPrefs.putInt(this, "need_show_dialog", 1);
                checkPermissions();
            } else {
                finish();
            }
        }
    }

}
