/*
 * Shows one app's state as a text label and turns a click into the matching action.
 * updateAppearance maps AppData.mState to a label and, once activate has been called, also to
 * background, text colour, gravity and padding. onClick maps the same states to pause, continue,
 * install or download, launch, delete or retry. Entries with mTypeId 1 skip the state switch in
 * both: they read as the open label, and a click opens mPackageName as a URL. Subclasses override
 * setDownloadFrom to tag a download's origin just before it starts.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import base.common.download.e.DownloadUtils;
import base.utils.PackageUtils2;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

import java.io.File;

public class AppActionBtn extends TextView implements View.OnClickListener {


    protected Context context;
    protected AppData appData;

    /**
     * Set only by activate and never cleared. While it is false, applyBackground does nothing, so
     * most states change just the label; only the type-1 branch styles itself either way.
     */
    private boolean active = false;

    public AppActionBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppActionBtn(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOnClickListener(this);
    }

    /**
     * Repaints right away on the calling thread. refresh repeats that without rebinding and does
     * nothing before the first setAppData.
     */
    public void setAppData(@NonNull AppData appData) {
        this.appData = appData;
        updateAppearance();
    }


    public void refresh() {
        if (appData != null) updateAppearance();
    }


    private void updateAppearance() {

        LogL.d("AppActionBtn updateIcon >>" + appData.mState);

        if (appData.mTypeId == 1) {

            setBackgroundResource(R.drawable.btn_small_bg);
            setTextColor(getResources().getColor(R.color.colorBtnAppText));
            setGravity(Gravity.CENTER);
            setPadding(0, 0, 0, 0);
            setText(getResources().getString(R.string.icon_open));

            invalidate();
            return;
        }

        // State 17 and unlisted states share the award-badge logic with one difference: 17 shows
        // the +points badge only when mAwardType is 0, while the default case shows it for any
        // award type.
        switch (appData.mState) {
            case 11:
                applyBackground(true);
                setText(getResources().getString(R.string.icon_pause));
                break;
            case 12:
                applyBackground(true);
                setText(getResources().getString(R.string.icon_resume));
                break;
            case 13:
                applyBackground(true);
                setText(getResources().getString(R.string.icon_install));
                break;
            case 14:
                applyBackground(false);
                setText(getResources().getString(R.string.icon_update));
                break;
            case 15:
                applyBackground(false);
                setText(getResources().getString(R.string.icon_open));
                break;
            case 16:
                applyBackground(true);
                setText(getResources().getString(R.string.icon_delete));
                break;
            // mNetInfo is read only when active is true, because && short-circuits. Example:
            // active, mAwardPoint 50 and mAwardType 0 give the btn_small_bg_zenbi background,
            // end-aligned padded text and the label +50; with mAwardType 1 the plain install label
            // is shown instead.
            case 17:
                // 未下载
                if (active && appData.mNetInfo.mAwardPoint != 0 && appData.mNetInfo.mAwardType == 0) {
                    setBackgroundResource(R.drawable.btn_small_bg_zenbi);
                    setTextColor(getResources().getColor(R.color.colorBackground));
                    setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.actionBtn_padding_end), 0);
                    setText(String.format("+%d", appData.mNetInfo.mAwardPoint));
                } else if (active) {
                    applyBackground(false);
                    setText(getResources().getString(R.string.icon_install));
                } else {
                    setText(getResources().getString(R.string.icon_install));
                }
                break;
            case 18:
                applyBackground(true);
                setText(getResources().getString(R.string.icon_installing));
                break;
            case 19:
                applyBackground(true);
                setText(getResources().getString(R.string.icon_delete));
                break;
            default:
                if (active && appData.mNetInfo.mAwardPoint != 0) {
                    setBackgroundResource(R.drawable.btn_small_bg_zenbi);
                    setTextColor(getResources().getColor(R.color.colorBackground));
                    setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.actionBtn_padding_end), 0);
                    setText(String.format("+%d", appData.mNetInfo.mAwardPoint));
                } else if (active) {
                    applyBackground(false);
                    setText(getResources().getString(R.string.icon_install));
                } else {
                    setText(getResources().getString(R.string.icon_install));
                }
                break;
        }


        invalidate();
    }

    /**
     * A valid APK already at the install path is installed instead of downloaded again. The file
     * is only checked when download info exists, so an app never downloaded goes straight to a new
     * download.
     */
    private void installOrDownload(boolean isFromRank) {
        if (appData.mDownloadInfo != null) {
            File apkFile = new File(appData.getInstallApkPath());
            if (PackageUtils2.isApkValid(context, apkFile)) {
                appData.startInstall();
                return;
            }
        }
        // Runs before startDownload so the origin tags on appData are written before the download
        // begins.
        setDownloadFrom(appData);
        DownloadUtils.startDownload(context, appData, false, true);
    }

    @Override
    public void onClick(View v) {
        if(appData == null) return;

        LogL.d("AppActionBtn onClick>>" + appData.mState);
        LogL.d("AppActionBtn onClick>>" + appData.mPackageName);

        if (appData.mTypeId == 1) {
            CollectUtils.logPage(context, appData.mPackageName);
            StartActivity2.startViewUrl(context, appData.mPackageName);
            return;
        }

        // States 13, 14 and 17 share installOrDownload, and 19 restarts through the three-argument
        // startDownload overload. State 18 and unlisted states ignore the click.
        switch (appData.mState) {
            case 11:
                DownloadUtils.pauseDownload(context, appData);
                break;
            case 12:
                DownloadUtils.continueDownload(context, appData);
                break;
            case 13:
                installOrDownload(false);
                break;
            case 14:
                installOrDownload(false);
                break;
            case 15:
                LogL.d("OPEN >>>>" + appData.mPackageName);
                StartActivity2.launchApp(context, appData.mPackageName);
                break;
            case 16:
                DownloadUtils.deleteDownload(context, appData.getDownloadInfo(), true);
                break;
            case 17:
                // 未下载
                installOrDownload(true);
                break;
            case 19:
                LogL.d("AppActionBtn INSTALL_FAILED >>>>" + appData.mPackageName);
                DownloadUtils.startDownload(context, appData, true);
                break;
            default:
                break;

        }

    }

    /**
     * Widens a view's clickable area by the given pixels on each side through a TouchDelegate on
     * its parent: upTop extends the top, downTop the bottom, leftTop the left and rightTop the
     * right. The work is posted to the parent so it runs after layout, when getHitRect gives real
     * bounds. Example: hit rect (10,10,50,30) with 8 on every side becomes (2,2,58,38). A parent
     * holds one TouchDelegate, so a second call for a sibling replaces the first.
     */
    public static void expandTouchArea(final View bigView, final int upTop, final int downTop, final int leftTop, final int rightTop) {
        final View smallView = bigView;
        final int left = leftTop;
        final int right = rightTop;
        final int top = upTop;
        final int bottom = downTop;

        ((View) bigView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                smallView.setEnabled(true);
                bigView.getHitRect(rect);

                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(rect, smallView);

                if (View.class.isInstance(smallView.getParent())) {
                    ((View) smallView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }


    /**
     * Enables styled rendering for the rest of this view's life; it shows at the next
     * updateAppearance, not immediately.
     */
    public void activate() {
        active = true;
    }

    /**
     * With large true, an active button with a nonzero award of type 0 gets the
     * btn_small_bg_orange look; every other active case gets the plain btn_small_bg look.
     */
    private void applyBackground(boolean large) {
        if (active) {

            if (large && appData.mNetInfo.mAwardPoint != 0 && appData.mNetInfo.mAwardType == 0) {

                setBackgroundResource(R.drawable.btn_small_bg_orange);
                setTextColor(getResources().getColor(R.color.colorAppActionBtnZenbi));
                setGravity(Gravity.CENTER);
                setPadding(0, 0, 0, 0);

            } else {
                setBackgroundResource(R.drawable.btn_small_bg);
                setTextColor(getResources().getColor(R.color.colorBtnAppText));
                setGravity(Gravity.CENTER);
                setPadding(0, 0, 0, 0);
            }

        }

    }

    /**
     * Records on appData the current page, a non-banner origin, and mIsUpdate, which is true
     * whenever the app has install info.
     */
    protected void setDownloadFrom(AppData data) {
        appData.mFromPage = CollectUtils.getCurPage();
        appData.mFromBanner = false;
        appData.mIsUpdate = appData.mInstallInfo != null;
    }
}
