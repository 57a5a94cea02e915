/*
 * Builds one app row: an icon from the network, a name, an info line and an action button.
 * `setData` binds an `AppData` and registers this view with it as an `AppActionCallback`. When
 * that data object reports an action, `onItemAction` makes the button redraw itself. Rebinding
 * first unregisters the view from the previous data object, so a reused row listens to only one
 * app.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import base.utils.image.ImageCacheManager;

public class AppNormalView extends RelativeLayout implements AppActionCallback {

    private NetworkImageView iconView;
    private TextView nameView;
    private TextView infoView;
    private AppActionBtnVHot actionButton;
    private AppData appData;

    public AppNormalView(Context context) {
        super(context);
        initView(context);
    }

    public AppNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_app_normal, this);

        iconView = (NetworkImageView) findViewById(R.id.AppBtnIcon);
        nameView = (TextView) findViewById(R.id.AppBtnName);
        infoView = (TextView) findViewById(R.id.AppBtnInfo);
        actionButton = (AppActionBtnVHot) findViewById(R.id.AppBtnAction);
    }

    public void setData(AppData data) {
        // Without this step, a recycled row would stay registered with its old `AppData` and be
        // refreshed for the wrong app.
        if (this.appData != null) {
            this.appData.removeView(this);
        }

        this.appData = data;
        this.appData.setView(this);
        // The default drawable is set before the URL, so it shows while the icon loads and
        // replaces whatever a previous binding left.
        iconView.setDefaultImageResId(R.drawable.default_icon);
        iconView.setImageUrl(data.mNetInfo.mAppIconUrl, ImageCacheManager.getInstance().getImageLoader(false));
        nameView.setText(data.mApkName);
        infoView.setText(data.mNetInfo.mApkInfo);

        // The button gets the same `AppData`, and `onItemAction` later asks it to redraw from that
        // data.
        actionButton.setAppData(data);
    }

    @Override
    public void onItemAction(int btnId, String pkgName) {
        // Both arguments are ignored: any action on the bound app just redraws the button from its
        // `AppData`.
        actionButton.refresh();
    }

    @Override
    public String getAppPkgName() {
        // Returns null until the first `setData`.
        return this.appData == null ? null : this.appData.mPackageName;
    }
}
