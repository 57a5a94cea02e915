/*
 * Variant of AppActionBtn used inside AppActionBigBtn. Its download tagging differs from the base
 * only in taking the banner flag from CollectUtils.isEnabled() instead of always false; display
 * and click handling are inherited unchanged.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.CollectUtils;

public class AppActionBtnVDetail extends AppActionBtn implements View.OnClickListener {


    public AppActionBtnVDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppActionBtnVDetail(Context context) {
        super(context);
    }

    @Override
    protected void setDownloadFrom(AppData data){
        appData.mFromPage = CollectUtils.getCurPage();
        appData.mFromBanner = CollectUtils.isEnabled();
        appData.mIsUpdate = appData.mInstallInfo != null;
    }

}
