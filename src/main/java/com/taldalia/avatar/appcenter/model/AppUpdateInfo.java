/*
 * Holds an available update. AppData prefers its URL and size over network info, and compares its
 * mVersionCode, which defaults to 0, in resetAppState.
 */
package com.taldalia.avatar.appcenter.model;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable{
    public int mVersionCode = 0;
    public String mVersionName;
    public long mSize;
    public String mDownloadUrl;
    public String mChangeLog;
    public boolean mUpdateInfoHasShow;
}
