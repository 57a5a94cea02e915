/*
 * Variant of AppActionBtn that always marks its downloads as started from a banner by setting
 * mFromBanner to true in setDownloadFrom. Page and update tags are set as in the base, and
 * everything else is inherited.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.CollectUtils;

public class AppActionBtnVHot extends AppActionBtn implements View.OnClickListener {


    public AppActionBtnVHot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppActionBtnVHot(Context context) {
        super(context);
    }

    @Override
    protected void setDownloadFrom(AppData data){
        appData.mFromPage = CollectUtils.getCurPage();
        appData.mFromBanner = true;
        appData.mIsUpdate = appData.mInstallInfo != null;
    }

}
