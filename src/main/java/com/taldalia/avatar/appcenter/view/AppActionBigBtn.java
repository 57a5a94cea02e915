/*
 * Composite download button: an AppActionBtnVDetail label layered with a ProgressBar, both
 * inflated from view_big_btn. setAppData registers this view with the AppData as its
 * AppActionCallback, and each onItemAction call posts a refresh to the UI thread. In states 11 and
 * 12 the bar is shown with the download percent and the button's background made transparent. In
 * any other state the bar is hidden and the large confirm background restored.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

/**
 * 大按钮，包含 ProgressBar, 大按钮只有在下载的时候才有可能有进度显示
 */

public class AppActionBigBtn extends RelativeLayout implements AppActionCallback {


    private Context context;
    private AppActionBtnVDetail actionBtn;
    private ProgressBar progressBar;
    private AppData appData;


    public AppActionBigBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppActionBigBtn(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_big_btn, this);
        actionBtn = (AppActionBtnVDetail) findViewById(R.id.BigBtnAction);
        progressBar = (ProgressBar) findViewById(R.id.BigBtnProgress);
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
        // Drops any earlier registration of this view on this AppData before adding it again.
        this.appData.removeView(this);
        this.appData.setView(this);
        actionBtn.setAppData(this.appData);
        scheduleUpdate();
    }

    // 通过 post 在 UI 线程更新状态
    private void scheduleUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                updateState();
            }
        });
    }

    private void updateState() {
        LogL.d("AppActionBigBtn updateState>>" + appData.mState);

        switch (appData.mState) {
            case 11:
            case 12:
                // Without download info or progress, the bar is left as it is, so a missing
                // progress update shows no change rather than zero.
                if (appData.mDownloadInfo != null && appData.mDownloadInfo.progress != null) {
                    long percent = appData.mDownloadInfo.progress.percent;
                    // The visibility checks make the background swap happen only on the
                    // transition, not on every progress tick.
                    if (progressBar.getVisibility() == GONE) {
                        progressBar.setVisibility(VISIBLE);
                        actionBtn.setBackgroundResource(R.color.colorTransparent);
                    }
                    progressBar.setProgress((int) percent);
                }
                break;
            default:
                if (progressBar.getVisibility() == VISIBLE){
                    progressBar.setVisibility(GONE);
                    actionBtn.setBackgroundResource(R.drawable.btn_large_confirm);
                }
                break;
        }

        actionBtn.refresh();
        invalidate();
    }


    @Override
    public void onItemAction(int appState, String fromPkg) {
        LogL.d("AppActionBigBtn dlStateChanged>>" + appState);
        scheduleUpdate();
    }

    @Override
    public String getAppPkgName() {
        return appData == null? null : appData.mPackageName;
    }
}
