/*
 * Shows one featured app as a banner image above an app-info row, both filled from an AppHotData
 * model. setData first detaches this view from the app record it showed before, then registers it
 * with the new record, so the old record stops pushing updates to a reused view. The banner loads
 * through the shared image loader and shows a default banner until the image arrives. The nested
 * app record goes to the info row. Item actions are ignored, and the package name is read
 * null-safely.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;

import base.common.download.d.BaseModel;
import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppHotData;
import com.taldalia.avatar.appcenter.view.AppActionCallback;
import com.taldalia.avatar.appcenter.view.AppNormalView;

public class AppHotView extends AppListBaseView implements AppActionCallback {

    private AppHotData data;
    private NetworkImageView picView;
    private AppNormalView infoView;
    private boolean enabled;
    
    public AppHotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AppHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppHotView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.view_app_list_hot, this);
        picView = (NetworkImageView) findViewById(R.id.HotAppPicView);
        infoView = (AppNormalView) findViewById(R.id.HotAppInfoView);
        picView.setDefaultImageResId(R.drawable.default_banner);
        enabled = true;
    }
    
    @Override
    public void setData(BaseModel data) {
        // If a recycled view stayed registered with its old record, it would keep receiving that
        // app's events, so it unregisters before switching.
        if(this.data != null){
            this.data.mAppData.removeView(this);
        }
        
        this.data = (AppHotData)data;
        this.data.mAppData.setView(this);
        
        picView.setImageUrl(this.data.mPicUrl, ImageCacheManager.getInstance().getImageLoader(true));
        infoView.setData(this.data.mAppData);
    }
    
    @Override
    public void setEnable(boolean enabled){
        this.enabled = enabled;
    }
    
    @Override
    public void onItemAction(int action, String key){
    }
    
    @Override
    public String getAppPkgName() {
        String pkg = null;
        pkg = data != null && data.mAppData != null ? data.mAppData.mPackageName : null;
        return pkg;
    }
}
