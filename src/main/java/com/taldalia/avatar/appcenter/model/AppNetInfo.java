package com.taldalia.avatar.appcenter.model;

import java.io.Serializable;

/**
 * Store record. AppData uses mDownloadUrl, mApkSizeLong and mVersion from it.
 */
public class AppNetInfo implements Serializable{

    public int mId;
    public String mAppIconUrl;
    public String mApkInfo;
    public String mApkSize;
    public long mApkSizeLong;
    public String mDownloadUrl;
    /**
     * Already ends in ".apk" (set by DataServer) and is used as the file name as it is.
     */
    public String mFileName;
    public int mVersion;
    public String mDownloadTotal;
    public int[] mRanking;
    public int mAwardType;
    public int mAwardPoint;
}
