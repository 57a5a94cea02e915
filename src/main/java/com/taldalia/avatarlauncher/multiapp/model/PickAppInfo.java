package com.taldalia.avatarlauncher.multiapp.model;

import android.content.pm.ResolveInfo;

/**
 * 一个app信息.
 */
public class PickAppInfo {

    /**
     * Plain holder. mResolveInfo stays null until assigned.
     */
    public ResolveInfo mResolveInfo;
    public boolean mCameraFlag;
}
