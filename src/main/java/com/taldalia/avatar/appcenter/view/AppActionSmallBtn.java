/*
 * Wraps an AppActionBtnVSmall inflated from view_small_btn, with no progress bar, and registers
 * itself on its AppData as the AppActionCallback. Each state callback posts a refresh of the inner
 * button to the UI thread.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

/**
 * 无ProgressBar 的单独控制按钮，SmallBtn
 */

public class AppActionSmallBtn extends RelativeLayout implements AppActionCallback {

    private Context context;
    private AppActionBtnVSmall actionBtn;
    private AppData appData;

    public AppActionSmallBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppActionSmallBtn(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_small_btn, this);
        actionBtn = (AppActionBtnVSmall) findViewById(R.id.SmallBtnAction);
    }

    public void setAppData(AppData appData) {
        // Calls removeView on the previously bound AppData before switching, then binds to the new
        // one the same way AppActionBigBtn does.
        if (this.appData != null) {
            this.appData.removeView(this);
        }
        this.appData = appData;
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

    /**
     * Only marks the inner button active; the styled look appears at the next posted update from
     * setAppData or onItemAction, not at once.
     */
    public void refresh() {
        actionBtn.activate();
    }
}
