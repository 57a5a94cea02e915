/*
 * Holds one banner: a default image resource, title, info, package, image URL, an int type and a
 * redirect URL.
 */
package com.taldalia.avatar.appcenter.model;

public class BannerData {
    public int mDefaultImg;
    public String mTitle;
    public String mInfo;
    public String mPackageName;
    public String mImgUrl;

    public int mType;
    public String mRedirectUrl;

    /**
     * Concatenates the labels with no separators, so type 2 and title Top print as BannerData
     * >>mType >>2mTitle >>Top and so on.
     */
    @Override
    public String toString() {
        return "BannerData >>"+"mType >>"+ mType+"mTitle >>"+ mTitle+"mPackageName >>"+ mPackageName +"mRedirectUrl >>"+ mRedirectUrl;
    }
}
