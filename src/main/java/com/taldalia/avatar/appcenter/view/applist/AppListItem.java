/*
 * Renders one app row (icon, name, size text, status text, progress bar and action button) from an
 * AppData record and keeps it current as that record reports events. setData unregisters from the
 * previous record and registers with the new one. It then binds the cloud layout or the normal
 * layout; the normal layout ends in refreshState, which picks texts by the record's state. Events
 * reach onItemAction and are posted to a Handler that holds the item weakly, so onDownloadState
 * applies them on that handler's looper. The award and expandable options are read while binding,
 * so they take effect at the next setData.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.common.download.d.BaseModel;
import base.utils.PackageUtils2;
import base.utils.StringUtils;
import base.utils.image.ImageCacheManager;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.view.AppActionBtn;
import com.taldalia.avatar.appcenter.view.AppActionCallback;
import com.taldalia.avatar.appcenter.view.AppNetworkImageView;
import com.taldalia.avatar.models.LogL;

import java.lang.ref.WeakReference;

/**
 * Apk应用列表项视图
 * 
 */
public class AppListItem extends AppListBaseView implements AppActionCallback,
        View.OnClickListener {
    private RelativeLayout imgLayout;
    private AppNetworkImageView iconView;
    private ImageView installedIcon;
    private TextView rankView;
    private TextView nameView;
    private TextView sizeView;
    private TextView infoView;
    private ProgressBar progressBar;
    private AppActionBtn actionBtn;
    private ImageView awardIcon;

    // 基本数据
    private AppData appData;

    private boolean showRank;
    private int rankIndex;
    private boolean showAward;
    private boolean showDelete;
    private ImageView deleteBtn;
    private TextView updateInfoView;
    private RelativeLayout itemLayout;
    private boolean expandable;

    /**
     * Created while the view is constructed, so it uses that thread's looper.
     */
    private Handler handler = new ItemHandler(this);
    private boolean enabled;
    private boolean pending;
    
    private Context context;

    private OnDeleteListener deleteListener;
    
    public AppListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppListItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        expandable = false;
        this.context = context;
        
        inflate(context, R.layout.view_app_list_item, this);

        imgLayout = (RelativeLayout) findViewById(R.id.AppImgLay);
        iconView = (AppNetworkImageView) findViewById(R.id.AppNetImg);
        installedIcon = (ImageView) findViewById(R.id.AppInsImg);
        rankView = (TextView) findViewById(R.id.AppBrand);
        nameView = (TextView) findViewById(R.id.AppName);
        sizeView = (TextView) findViewById(R.id.AppSize);
        infoView = (TextView) findViewById(R.id.AppInfo);
        progressBar = (ProgressBar) findViewById(R.id.AppProgress);
        actionBtn = (AppActionBtn) findViewById(R.id.AppDoBtn);
        awardIcon = (ImageView) findViewById(R.id.icon_reward);
        deleteBtn = (ImageView) findViewById(R.id.AppDelBtn);
        deleteBtn.setOnClickListener(this);
        updateInfoView = (TextView) findViewById(R.id.UpdateInfo);
        itemLayout = (RelativeLayout) findViewById(R.id.appListLay);
        // 默认图标
        iconView.setDefaultImageResId(R.drawable.default_icon);
        
        // Enlarges the action button's touch area by the same dimension on all four sides.
        AppActionBtn.expandTouchArea(actionBtn, 
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area));
        enabled = true;
    }
    
    public void setRankInfo(boolean showRank, int rankIndex){
        this.showRank = showRank;
        this.rankIndex = rankIndex;
        
        if(this.showRank){
            rankView.setVisibility(View.VISIBLE);
            // The narrower width stays in the layout params after the rank is hidden again.
            progressBar.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.progressbar_app_install_list_width_rank);
        }else{
            rankView.setVisibility(View.GONE);
        }
    }
    
    public void setUpdateExpandable(boolean enabled){
        expandable = enabled;
        // The click listener is installed whatever the flag is; onClick checks expandable before
        // toggling the changelog.
        itemLayout.setOnClickListener(this);
    }

    public void setShowAward(boolean showAward){
        this.showAward = showAward;
    }
    
    public void setDeleteMode(boolean showDelete, OnDeleteListener deleteListener){
        this.showDelete = showDelete;
        this.deleteListener = deleteListener;
        if(this.showDelete){
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
    }
    
    // 绑定普通应用
    private void bindNormal() {
        if (appData.mNetInfo != null) {
            if (appData.mNetInfo.mRanking != null) {
                // rankIndex picks an entry of the ranking array, so it must lie within that array.
                // It is 0 if setRankInfo was never called.
                rankView.setText(String.valueOf(appData.mNetInfo.mRanking[rankIndex]));
            }
            LogL.d("AppListItem mAppData.mNetInfo.mAppIconUrl >>."+appData.mNetInfo.mAppIconUrl);
            iconView.setVisibility(View.VISIBLE);
            installedIcon.setVisibility(View.GONE);
            iconView.setImageUrl(appData.mNetInfo.mAppIconUrl, ImageCacheManager.getInstance()
                    .getImageLoader(true));
            
        } else if (appData.mUpdateInfo != null && appData.mInstallInfo != null) {

            // A record with no network info but with both update and install info is an installed
            // app. Its icon comes from the package by name, falling back to the default icon.
            iconView.setVisibility(View.GONE);
            installedIcon.setVisibility(View.VISIBLE);
            Drawable icon = base.utils.PackageUtils2.getAppIconByName(this.context, appData.mPackageName);
            if (icon != null) {
                installedIcon.setImageDrawable(icon);
            } else {
                installedIcon.setImageResource(R.drawable.default_icon);
            }
        }
        
        // 绑定奖励信息
        if(showAward && appData.mNetInfo != null){
            // Award type 0 hides the badge, and 1 or 2 shows one of two badges. Other values leave
            // the badge as a previous bind left it.
            actionBtn.activate();
            switch (appData.mNetInfo.mAwardType) {
            case 0:
                awardIcon.setVisibility(View.GONE);
                break;
            case 1:
                awardIcon.setVisibility(View.VISIBLE);
                awardIcon.setImageResource(R.drawable.j_list_youjiang);
                break;
            case 2:
                awardIcon.setVisibility(View.VISIBLE);
                awardIcon.setImageResource(R.drawable.j_list_libao);
                break;
            }
        }
        
        if(expandable && appData.mUpdateInfo != null){
            // An empty changelog shows the fixed no-log text; otherwise the changelog is rendered
            // as HTML. Visibility follows mUpdateInfoHasShow, which onClick writes back, so the
            // expanded state survives a rebind.
            updateInfoView.setText(StringUtils.isEmpty(appData.mUpdateInfo.mChangeLog)?context.getString(R.string.manager_UpdateNoLog):Html.fromHtml(appData.mUpdateInfo.mChangeLog));
            updateInfoView.setVisibility(appData.mUpdateInfo.mUpdateInfoHasShow ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottomDivider).setVisibility(View.GONE);
            findViewById(R.id.bottomDividerUpdate).setVisibility(View.VISIBLE);
        }
        
        nameView.setText(appData.mApkName);
        refreshState();
        actionBtn.setAppData(appData);
    }
    
    // 绑定云端数据
    private void bindCloud() {
        
        if(appData.mNetInfo != null){
            // appBrand
            rankView.setVisibility(View.GONE);
            if(appData.mNetInfo.mRanking != null){
                rankView.setText(String.valueOf(appData.mNetInfo.mRanking[rankIndex]));
            }
            LogL.d("AppListItem mAppData.mNetInfo.mAppIconUrl >>."+appData.mNetInfo.mAppIconUrl);
            // appIcon
            iconView.setVisibility(View.VISIBLE);
            installedIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            iconView.setImageUrl(appData.mNetInfo.mAppIconUrl, ImageCacheManager.getInstance()
                    .getImageLoader(true));
            
            // sizeTip
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(getResources().getString(R.string.app_cloud));
            
            // infoTip
            infoView.setVisibility(View.GONE);
        }
        
        // The cloud suffix is added even when mNetInfo is null. refreshState is not called for
        // cloud rows.
        nameView.setText(appData.mApkName+ getResources().getString(R.string.app_cloud_name));
        actionBtn.setAppData(appData);
    }
    
    @Override
    public void setData(BaseModel data) {
        if (appData != null) {
            appData.removeView(this);
        }
        appData = (AppData) data;
        appData.setView(this);
        // Type id 1 selects the cloud layout; every other value uses the normal one.
        if(appData.mTypeId == 1){
            bindCloud();
        }else{
            bindNormal();
        }
    }

    @Override
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        iconView.setImgLoadMode(enabled);
    }

    // 更新状态
    private void refreshState() {
        // States 11 and 12 show download progress, 13 the install text at 100, 15 the update
        // layout and 16 the low-version text. State 18 first calls resetInstallState and keeps the
        // installing text only if the state is still 18. Anything else shows the plain size and
        // info.
        switch (appData.mState) {
        case 11:
        case 12:
            sizeView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (appData.mDownloadInfo != null && appData.mDownloadInfo.progress != null) {
                long percent = appData.mDownloadInfo.progress.percent;
                progressBar.setProgress((int) percent);

                infoView.setVisibility(View.VISIBLE);
                infoView.setText(getDownloadProgress());
                if (appData.mDownloadInfo.progress.errorMessage != null)
                    infoView.setText(appData.mDownloadInfo.progress.errorMessage);
            }
            break;
        case 13:
            infoView.setText(getResources().getString(R.string.icon_install));
            progressBar.setProgress(100);
            break;
        case 15:
            bindUpdating();
            break;
        case 16:
            sizeView.setText(getResources().getString(R.string.download_version_low));
            infoView.setVisibility(View.GONE);
            break;
        case 18:
            appData.resetInstallState();
            if (appData.mState == 18) {
                infoView.setText(getResources().getString(R.string.download_installing));
                progressBar.setVisibility(View.GONE);
            } else {
                bindUpdating();
            }

            break;
        default:
            progressBar.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            // 更新且有日志信息
            if (appData.mInstallInfo != null & appData.mUpdateInfo != null) {

                // The single & evaluates both null checks. The size line shows the installed
                // version, a dash and the update version, e.g. "1.2-1.3", and the info line shows
                // the formatted update size.
                infoView.setVisibility(View.VISIBLE);
                String tip = appData.mInstallInfo.mVersionStr + "-"
                        + appData.mUpdateInfo.mVersionName;
                sizeView.setText(tip);

                tip = String.format(context.getString(R.string.manager_UpdateSize),
                        StringUtils.formatSize(appData.mUpdateInfo.mSize));
                infoView.setText(tip);
            } else// 普通应用
            if (appData.mNetInfo != null) {
                bindApkSize();
            }
            break;
        }
    }

    // 绑定Apk大小与提示信息
    private void bindApkSize() {
        // Needs mNetInfo to be non-null, which both callers check. An empty apk info hides the
        // info line instead of showing a blank one.
        sizeView.setText(appData.mNetInfo.mApkSize);
        if (StringUtils.isEmpty(appData.mNetInfo.mApkInfo)) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setText(appData.mNetInfo.mApkInfo);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Delete taps pass the bound record to the listener. Row taps toggle the changelog only in
        // expandable mode and store the flag in the record. The toggle reads mUpdateInfo, so
        // expandable rows need update info.
        if(v.equals(deleteBtn)){
            if(deleteListener != null)
                deleteListener.onDelete(appData);
        }else
        if(expandable && v.equals(itemLayout)){
            if(appData.mUpdateInfo.mUpdateInfoHasShow){
                updateInfoView.setVisibility(View.GONE);
                appData.mUpdateInfo.mUpdateInfoHasShow = false;
            }else{
                updateInfoView.setVisibility(View.VISIBLE);
                appData.mUpdateInfo.mUpdateInfoHasShow = true;
            }
        }
    }

    // 绑定Apk更新信息
    private void bindUpdating() {
        // Like refreshState's default branch, except that the size line shows only the update size
        // and the info line shows the raw changelog.
        String tip = "";
        progressBar.setVisibility(View.GONE);
        sizeView.setVisibility(View.VISIBLE);
        if (appData.mInstallInfo != null & appData.mUpdateInfo != null) {
            // 大小
            tip = StringUtils.formatSize(appData.mUpdateInfo.mSize);
            sizeView.setText(tip);

            infoView.setVisibility(View.VISIBLE);
            infoView.setText(appData.mUpdateInfo.mChangeLog);
        } else if (appData.mNetInfo != null) {
            bindApkSize();
        }
    }

    // 处理下载状态变更的消息
    private void onDownloadState(int type, String error) {

        // -1 requests a full redraw from the record's state. Other values are single events
        // handled incrementally and followed by invalidate.
        if (type == -1) {
            refreshState();
            actionBtn.refresh();
            invalidate();
        } else {

            switch (type) {
            case 21:
                LogL.d("AppListItem downloadStateChanged ADDED>>");
                actionBtn.refresh();
            // Case 21 has no break, so an added download also gets the progress display of 22.
            case 22:
                sizeView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (appData.mDownloadInfo != null && appData.mDownloadInfo.progress != null) {
                    long percent = appData.mDownloadInfo.progress.percent;
                    LogL.d("AppListItem downloadStateChanged percent>>" + percent);
                    progressBar.setProgress((int) percent);

                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(getDownloadProgress());
                }
                break;
            case 23:
                LogL.d("AppListItem downloadStateChanged CHANGED>>");
                actionBtn.refresh();
                if (error != null) {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(error);
                }
                break;
            case 24:
                LogL.d("AppListItem downloadStateChanged COMPLETE>>");
                // On completion, state 18 shows the installing text at full progress; any other
                // state falls back to the update layout.
                if (appData.mState == 18) {
                    progressBar.setProgress(100);
                    infoView.setText(getResources().getString(R.string.download_installing));
                } else {
                    bindUpdating();
                }
                actionBtn.refresh();
                break;
            case 25:
                LogL.d("AppListItem downloadStateChanged DELETE>>");
                sizeView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (appData.mNetInfo != null && !StringUtils.isEmpty(appData.mNetInfo.mApkInfo)) {
                    infoView.setText(appData.mNetInfo.mApkInfo);
                    infoView.setVisibility(View.VISIBLE);
                } else {
                    infoView.setVisibility(View.GONE);
                }

                actionBtn.refresh();
                break;
            case 26:
                LogL.d("AppListItem downloadStateChanged PKG_ADDED>>");
                bindUpdating();
                actionBtn.refresh();
                break;
            case 27:
                LogL.d("AppListItem downloadStateChanged PKG_REMOVE>>");
                actionBtn.refresh();
                break;
            case 28:
                LogL.d("AppListItem downloadStateChanged PKG_ADDED_FAIL>>");
                sizeView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                infoView.setVisibility(View.VISIBLE);
                sizeView.setText(getResources().getString(R.string.download_install_fail));
                // A null error becomes "   null" through string concatenation, so contains cannot
                // throw. Errors containing INCOMPATIBLE get a fixed text instead of the padded
                // message.
                error = "   " + error;
                if(error.contains("INCOMPATIBLE")){
                    infoView.setText("签名错误");
                } else {
                    infoView.setText(error);
                }
                
                actionBtn.refresh();
                break;
            default:
                break;
            }
            invalidate();
        }
    }

    // 实现下载状态监听回调
    @Override
    public void onItemAction(int action, String error) {
        LogL.d("AppListItem downloadStateChanged>>>>" + action);
        // 消息管理
        Message msg = new Message();
        // 0 is the only message code ItemHandler handles; the action travels under "report" and
        // the error under "error".
        msg.what = 0;
        Bundle data = new Bundle();
        data.putString("error", error);
        data.putInt("report", action);
        msg.setData(data);

        handler.sendMessage(msg);
    }

    @Override
    public String getAppPkgName() {
        String pkg = null;
        // Unlike AppHotView, this reads appData without a null check, so setData must have run
        // first.
        pkg = appData.mPackageName;
        return pkg;
    }

    // 下载消息管理器框架
    private static class ItemHandler extends Handler {

        /**
         * A queued message does not keep a discarded item alive; if the item has been collected,
         * the message is dropped.
         */
        private final WeakReference<AppListItem> itemRef;

        public ItemHandler(AppListItem item) {
            this.itemRef = new WeakReference<AppListItem>(item);
        }

        @Override
        public void handleMessage(Message msg) {
            AppListItem item = itemRef.get();
            if (item == null)
                return;

            switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                item.onDownloadState(bundle.getInt("report"), bundle.getString("error"));
                break;
            }
        }
    }

    public AppData getData(){
        return this.appData;
    }
    
    private String getDownloadProgress(){
        // Shows the bytes downloaded now plus those from earlier over the total: 3 MB now and 2 MB
        // earlier of 10 MB gives the sizes 5 MB and 10 MB joined by "/". Callers check
        // mDownloadInfo and progress first.
        return StringUtils.formatSize(appData.mDownloadInfo.progress.downloadedSize+appData.mDownloadInfo.progress.previousSize)+"/"+StringUtils.formatSize(appData.mDownloadInfo.progress.totalSize);
    }
    
    public interface OnDeleteListener{
        public void onDelete(AppData appData);
    }
}
