/*
 * Tracks one app's state across store, download, update and install. It is a DownloadTask whose
 * URL and size come from update info when present, otherwise from network info. The download layer
 * calls reportStateChanged, which updates mState and then forwards the raw state to each live
 * callback that is registered for this app in AppDataManager and has a matching package name.
 * resetAppState derives mState by comparing the versions of the installed, network, update and
 * downloaded copies. startInstall may record an install start time, and resetInstallState falls
 * back to DOWNLOAD_DONE once eight minutes have passed since that time.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.DownloadTask;
import base.common.download.d.DownloadInfo;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.appcenter.view.AppActionCallback;
import com.taldalia.avatar.models.LogL;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppData extends DownloadTask implements Serializable{
    public String mApkName;
    public String mPackageName;
    public AppInsInfo mInstallInfo;
    public AppNetInfo mNetInfo;
    public AppUpdateInfo mUpdateInfo;
    public ApkFileInfo mApkFileInfo;
    /**
     * Set only by startInstall, and only when caching is enabled. resetInstallState measures its
     * eight-minute limit from this value.
     */
    public long mInstallTime;
    public int mTypeId = 0;
    public boolean mUninstallSel = false;
    public int mState;
    public boolean mIsUpdate;

    public boolean mFromBanner;
    public String mFromPage;

    public UseDetailData mUseDetailData;
    /**
     * Replaced by setDownloadInfo and cleared by resetAppState when the installed version is
     * newest. While it is null, getInstallApkPath returns null.
     */
    public DownloadInfo mDownloadInfo;

    /**
     * Values 11 to 19 for mState. mState also takes mDownloadInfo.status directly, so both sets of
     * values share this one field.
     */
    public class STATE {
        public static final int
                DOWNLOAD_ING  = 11,
                DOWNLOAD_PAUSE= 12,
                DOWNLOAD_DONE = 13,
                UPDATE_HAVE   = 14,
                UPDATE_DONE   = 15,
                DOWNLOAD_LOW  = 16,
                INSTALL_HAVE  = 17,
                INSTALL_ING  = 18,
                INSTALL_FAILED  = 19;
    }

    /**
     * The limit is 8*60*1000 = 480000 ms, so any call more than 480000 ms after mInstallTime sets
     * DOWNLOAD_DONE, whatever mState held. If mInstallTime is still 0, the check passes at once.
     */
    public void resetInstallState() {
        if (System.currentTimeMillis() - mInstallTime > 8 * 60 * 1000) {
            mState = STATE.DOWNLOAD_DONE;
        }
    }

    /**
     * Joins the save directory and file name with a slash, so savePath /data/dl and fileName x.apk
     * give /data/dl/x.apk.
     */
    public String getInstallApkPath() {
        return mDownloadInfo!= null ? mDownloadInfo.savePath + "/" + mDownloadInfo.fileName : null;
    }

    /**
     * Registers the callback under this AppData, which is where reportStateChanged reads its
     * listeners from; removeView undoes the registration.
     */
    public void setView(AppActionCallback action){
        AppDataManager.getInstance().registerListener(AppData.this, action);
    }

    public void removeView(AppActionCallback action){
        AppDataManager.getInstance().unregisterListener(AppData.this, action);
    }

    /**
     * The update URL wins even when mNetInfo also has a URL. If neither info object exists, the
     * result is null.
     */
    @Override
    public String getDownLoadUrl() {
        return mUpdateInfo != null ? mUpdateInfo.mDownloadUrl :
                (mNetInfo != null ? mNetInfo.mDownloadUrl : null);
    }

    /**
     * Returns 0, while ImageData returns 1, so the two task kinds report different types.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Package plus update version name is used only when both update and install info exist, so
     * com.x with 2.0 gives com.x2.0.apk. Otherwise the network file name is used. With neither,
     * the name is the current time in milliseconds plus .apk, which differs on every call.
     */
    @Override
    public String getFileName() {
        return mUpdateInfo != null && mInstallInfo != null ? mPackageName + mUpdateInfo.mVersionName + ".apk" :
                (mNetInfo != null ? mNetInfo.mFileName : String.valueOf(System.currentTimeMillis()) + ".apk");
    }

    /**
     * Uses the same order as getDownLoadUrl: update size first, then network size, otherwise 0.
     */
    @Override
    public long getTotalSize() {
        return mUpdateInfo != null ? mUpdateInfo.mSize :
                (mNetInfo != null ? mNetInfo.mApkSizeLong : 0);
    }

    /**
     * The package name serves as the file id, so two AppData objects for one package share an id.
     */
    @Override
    public String getFileID() {
        return mPackageName;
    }

    /**
     * Each missing source counts as version 0. Installed wins when it is at least every other
     * version, e.g. installed 5, net 5, download 3 gives UPDATE_DONE. A download newer than the
     * installed copy and no older than net or update takes the download's own status. An update
     * above both installed and downloaded gives UPDATE_HAVE. Anything else gives INSTALL_HAVE,
     * including installed 3 with net 5 and no update info.
     */
    public void resetAppState() {
        int downloadFileVersion = mDownloadInfo != null ? mDownloadInfo.version : 0;
        int netFileVersion = mNetInfo != null ? mNetInfo.mVersion : 0;
        int updateFileVersion = mUpdateInfo != null ? mUpdateInfo.mVersionCode : 0;
        int installFileVersion = mInstallInfo != null ? mInstallInfo.mVersion : 0;
        if(installFileVersion > 0 && installFileVersion >= netFileVersion && installFileVersion >= updateFileVersion && installFileVersion >= downloadFileVersion){
            mState = STATE.UPDATE_DONE;
            // Dropping the download info here makes getInstallApkPath return null afterwards.
            mDownloadInfo = null;
        } else if(downloadFileVersion > 0 && downloadFileVersion > installFileVersion &&
                downloadFileVersion >= netFileVersion && downloadFileVersion >= updateFileVersion) {
            mState = mDownloadInfo.status;
        } else if(installFileVersion > 0 && updateFileVersion > installFileVersion && updateFileVersion > downloadFileVersion) {
            mState = STATE.UPDATE_HAVE;
        } else {
            mState = STATE.INSTALL_HAVE;
        }
    }

    //与逻辑无关，纯粹为了看着方便
    private String getStateStr(int state){
        // INSTALL_ING, INSTALL_FAILED and raw download statuses all fall through to UN_KNOW.
        switch (state) {
            case STATE.DOWNLOAD_DONE:
                return "DOWNLOAD_DONE";
            case STATE.DOWNLOAD_ING:
                return "DOWNLOAD_ING";
            case STATE.DOWNLOAD_LOW:
                return "DOWNLOAD_LOW";
            case STATE.DOWNLOAD_PAUSE:
                return "DOWNLOAD_PAUSE";
            case STATE.INSTALL_HAVE:
                return "INSTALL_HAVE";
            case AppData.STATE.UPDATE_DONE:
                return "UPDATE_DONE";
            case STATE.UPDATE_HAVE:
                return "UPDATE_HAVE";
        }
        return "UN_KNOW";
    }

    /**
     * The silent install starts before mState changes. With caching on, mState becomes
     * INSTALL_ING, and reportStateChanged and resetInstallState then rely on that state and the
     * recorded time. With caching off, mState goes straight back to DOWNLOAD_DONE.
     */
    public void startInstall(){
        StartActivity2.installSilently(AppData.this);

        if(AppGlobals.cacheEnabled) {
            mState = STATE.INSTALL_ING;
            mInstallTime = System.currentTimeMillis();
        } else {
            mState = STATE.DOWNLOAD_DONE;
        }
    }

    @Override
    public synchronized void reportStateChanged(int state, String errorMsg) {
        LogL.d("AppData ["+mPackageName+"] reportStateChanged report>>" + state);
        if(mState == STATE.INSTALL_ING) {
            if (state == 26) {
                mState = AppData.STATE.UPDATE_DONE;
            } else if (state == 28) {
                mState = STATE.INSTALL_FAILED;
            }
        } else {
            if (state == 26
                    || state == 27
                    || state == 25
                    || state == -1) {
                resetAppState();
            } else if (state == 21) {
                mState = STATE.DOWNLOAD_ING;
            } else if (state == 23) {
                if (mDownloadInfo != null) {
                    mState = mDownloadInfo.status;
                }
            } else if (state == 24) {
                // startInstall sets mState itself, so with caching on this report leaves the app
                // in INSTALL_ING.
                startInstall();
            }
        }
        LogL.d("AppData ["+mPackageName+"] reportStateChanged curState>>" + getStateStr(mState));


        // The loop walks a copy, so a callback that changes registrations inside onItemAction does
        // not modify the list being iterated.
        ArrayList<WeakReference<AppActionCallback>> mCopyLists;
        ArrayList<WeakReference<AppActionCallback>> mViewList = AppDataManager.getInstance().getListeners(AppData.this);
        if(mViewList != null) {
            LogL.d("AppData ["+mPackageName+"] reportStateChanged mViewList size>>" + mViewList.size());
            mCopyLists = new ArrayList<>();
            mCopyLists.addAll(mViewList);
            for(WeakReference<AppActionCallback> item : mCopyLists) {
                AppActionCallback action = item.get();
                // Skips callbacks that have been garbage-collected and callbacks that report a
                // different package name.
                if(action != null && action.getAppPkgName().equals(AppData.this.mPackageName)){
                    action.onItemAction(state, errorMsg);
                }
            }
        }
    }

    @Override
    public void setDownloadInfo(DownloadInfo info) {
        LogL.p("setDownloadInfo");
        mDownloadInfo = info;
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * Prints, for example, Foo[com.x];(13);Install>>5;netInfo>>6;mUpdateInfo>>NONE;Download>>6,
     * with NONE for each absent source.
     */
    @Override
    public String toString() {
        return mApkName+"["+mPackageName+"];("+mState+");" +
                "Install>>"+(mInstallInfo == null ? "NONE" : mInstallInfo.mVersion)+
                ";"+"netInfo>>"+(mNetInfo == null ? "NONE" : mNetInfo.mVersion) +
                ";"+"mUpdateInfo>>"+(mUpdateInfo == null ? "NONE" : mUpdateInfo.mVersionCode) +
                ";"+"Download>>"+(mDownloadInfo == null ? "NONE" : mDownloadInfo.version);
    }
}
