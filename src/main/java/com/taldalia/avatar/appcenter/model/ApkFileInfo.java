/*
 * Holds one APK file's icon, name, path, package, type, version and size fields. It also has a
 * selection flag that starts false.
 */
package com.taldalia.avatar.appcenter.model;

import android.graphics.drawable.Drawable;

public class ApkFileInfo extends ApkFileBase{
    public Drawable mAppIcon;
    public String mAppName;
    public String mFilePath;
    public String mPackageName;
    public String mVersionName;
    public int mType;
    public int mVersion;
    public String mVersionCheck;
    public long mSizeLong;
    public String mSizeStr;
    public boolean mSelState = false;

    /**
     * Joins name and path with a colon, so an app named Foo at /sdcard/a.apk prints as
     * Foo:/sdcard/a.apk.
     */
    @Override
    public String toString() {
        return mAppName+":"+mFilePath;
    }
}
