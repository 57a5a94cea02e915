/*
 * Variant of AppActionBtn used by AppActionSmallBtn. Its setDownloadFrom writes the same page,
 * banner-false and update tags as the base class, so downloads it starts are tagged exactly as a
 * plain AppActionBtn would tag them.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.CollectUtils;

public class AppActionBtnVSmall extends AppActionBtn implements View.OnClickListener {


    public AppActionBtnVSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppActionBtnVSmall(Context context) {
        super(context);
    }

    @Override
    protected void setDownloadFrom(AppData data){
        appData.mFromPage = CollectUtils.getCurPage();
        appData.mFromBanner = false;
        appData.mIsUpdate = appData.mInstallInfo != null;
    }

}
