/*
 * Steps through an install flow with three fragments shown in RootView. It starts on the
 * permission fragment; onInstall switches to the process fragment and onCancel to the finish
 * fragment, whose onFinish closes the activity. The fragments are created once in initViews and
 * reused by replaceFragment. The header views are filled with fixed values given literally in
 * initViews.
 */
package com.taldalia.avatar.appcenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.fragment.InstallFinishFragment;
import com.taldalia.avatar.appcenter.fragment.InstallPermissionFragment;
import com.taldalia.avatar.appcenter.fragment.InstallProcessFragment;
import base.utils.image.ImageCacheManager;
import com.taldalia.avatar.models.LogL;

public class AppInstallerActivity extends FragmentActivity implements InstallFinishFragment
        .InstallFinishListener, InstallPermissionFragment.InstallPermissionListener {

    private TextView mAppName;
    private TextView mAppSize;
    private TextView mAppDownload;
    private NetworkImageView mAppIcon;

    private FragmentManager mFragMgr;
    private InstallPermissionFragment mInstallPermissionFragment;
    private InstallProcessFragment mInstallProcessFragment;
    private InstallFinishFragment mInstallFinishFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogL.d("AppInstallerActivity CREATE>>>>>");
        setContentView(R.layout.activity_app_installer);

        initViews();

    }

    private void initViews() {

        mAppName = (TextView) findViewById(R.id.tv_app_name);
        mAppSize = (TextView) findViewById(R.id.tv_app_size);
        mAppDownload = (TextView) findViewById(R.id.tv_app_download);
        mAppIcon = (NetworkImageView) findViewById(R.id.icon_app_large);

        // Only the permission and finish fragments get this activity as their button listener; the
        // process fragment is given none here.
        mInstallPermissionFragment = new InstallPermissionFragment();
        mInstallProcessFragment = new InstallProcessFragment();
        mInstallFinishFragment = new InstallFinishFragment();
        mFragMgr = getSupportFragmentManager();

        mInstallPermissionFragment.setBtnListener(this);
        mInstallFinishFragment.setBtnListener(this);

        setDefaultFragment();
        setAppData("http://tx.haiqq.com/uploads/allimg/150325/12215B540-0.jpg",
                "阴阳师", "68.3MB", "22万人下载");
    }

    /**
     * 设置默认的lay,此时为安装权限界面
     */
    private void setDefaultFragment() {

        FragmentTransaction transaction = mFragMgr.beginTransaction();
        // Replace rather than add, so whatever RootView held before is removed first.
        transaction.replace(R.id.RootView, mInstallPermissionFragment);
        transaction.commit();
    }

    /**
     * lay切换到目标lay
     *
     * @param targetFragment 目标lay
     */
    private void replaceFragment(Fragment targetFragment) {

        FragmentTransaction transaction = mFragMgr.beginTransaction();
        // A fragment not yet added replaces the container's content; one already added is only
        // shown, without the current one being removed.
        if (!targetFragment.isAdded()) { // 先判断是否被add过
            transaction.replace(R.id.RootView, targetFragment);
            // commit schedules the change on the main thread, so it takes effect after this call
            // returns, not during it.
            transaction.commit();
        } else {
            transaction.show(targetFragment); // 显示目标fragment
            transaction.commit();
        }
    }

    /**
     * 设置界面显示的参数
     *
     * @param url              icon的url地址
     * @param name             应用名称
     * @param type             应用大小
     * @param appDownloadCount 应用下载数量
     */
    private void setAppData(String url, String name, String type,
                            String appDownloadCount) {

        mAppIcon.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader(true));
        mAppName.setText(name);
        mAppSize.setText(type);
        mAppDownload.setText(appDownloadCount);
    }

    @Override
    public void onCancel() {

        replaceFragment(mInstallFinishFragment);
    }

    @Override
    public void onInstall() {

        replaceFragment(mInstallProcessFragment);

    }

    @Override
    public void onFinish() {

        finish();
    }

    @Override
    public void onOpen() {

    }
}
