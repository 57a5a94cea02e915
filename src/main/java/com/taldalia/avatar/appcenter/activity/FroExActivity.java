/*
 * Routes an incoming intent to a store page and then closes itself at once. If AppDataManager is
 * not yet ready, it checks three runtime permissions and either requests them or starts
 * AppInitializer, passing itself as the InitCallback whose onReady continues the flow. onReady
 * dispatches by intent action: the custom action or no action reads a "page" extra, and the VIEW
 * action reads an "id" query value from the data URL. Each path opens a page through
 * StartActivity2 and tags the entry source with CollectUtils.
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

import base.utils.StringUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.untils.AppInitializer;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

/**
 * web页面跳转入口
 */
public class FroExActivity extends Activity implements AppInitializer.InitCallback {

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogL.d("FroExActivity onCreate>>>>>");

        mContext = this;
        boolean isSystemReady = AppDataManager.getInstance().ready;
        // When the system is not ready, initialization waits for the permission check, so onReady
        // is reached only through AppInitializer.
        if (!isSystemReady) {
            checkPermissions();
        } else {
            onReady();
        }
    }

    private boolean hasPermission(String perm) {
        return ActivityCompat.checkSelfPermission(mContext, perm) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermissions() {
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)
                || !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
            // requestPermissions exists only from API 23. On lower levels this branch requests
            // nothing, and neither initialization nor finish follows.
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 1 must match the check in onRequestPermissionsResult.
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                }, 1);
            }
        } else {
            AppInitializer.startInit(this, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogL.d("SplashActivity onRequestPermissionsResult requestCode>>" + requestCode);
        // An empty permissions array, as from an interrupted request, is ignored, and the activity
        // stays open without initializing.
        if (requestCode == 1 && permissions.length > 0) {
            boolean ok = true;
            // All three permissions must be granted. A single denial shows the tip and closes the
            // activity without initializing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ok = false;
                }
            }
            if (ok) {
                AppInitializer.startInit(this, this);
            } else {
                Toast.makeText(mContext, getString(R.string.no_permission_tip), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onReady() {
        LogL.d("FroExActivity onSystemReady>>");
        Intent intent = getIntent();
        // The null check guards the equals calls. A missing action is handled like the custom
        // external action, and any other action opens nothing before finish.
        if(intent.getAction()!=null)
        {
            if(intent.getAction().equals("com.taldalia.appshop.ex"))//外部进入
                handlePageIntent(intent);
            else if(intent.getAction().equals("android.intent.action.VIEW"))
                handleViewIntent(intent);
        }
        else
            handlePageIntent(intent);

        // finish runs after every dispatch, so this activity never stays on screen once the target
        // page is started.
        finish();
    }

    public void handlePageIntent(Intent intent)
    {
        String pageStr = intent.getStringExtra("page");
        LogL.d("FroExActivity onSystemReady page>>" + pageStr);
        // The source tag is recorded with the raw extra, even when it is null, before the branch
        // is chosen.
        CollectUtils.setFileType(pageStr);

        // A missing page opens the main page, "detail" opens the app detail for the "pkgName"
        // extra, and "backup" or any other value opens nothing.
        if (pageStr == null) {
            StartActivity2.startMainPage(mContext);
        } else if (pageStr.equals("detail")) {
            String pkgName = intent.getStringExtra("pkgName");
            LogL.d("FroExActivity onSystemReady pkgName>>" + pkgName);
            StartActivity2.startAppDetailWithBanner(mContext, pkgName, false);
        } else if (pageStr.equals("backup")) {
        }
    }

    private void handleViewIntent(Intent intent)
    {
        String url = intent.getDataString();
        // The package name is taken from the "id" query parameter of the data URL.
        String pkgName = StringUtils.getQueryValue(url, "id");
        StartActivity2.startAppDetailWithBanner(mContext, pkgName, false);
        // Here the tag is set to "url" after the detail page is started, unlike the page path,
        // which tags first.
        CollectUtils.setFileType("url");
    }
}
