/*
 * Holds the common app fields used by store lists. App4AppDetail lists its bundled apps as BaseApp
 * entries.
 */
package com.taldalia.avatar.appcenter.jason;

public class BaseApp {
    public int id;
    public String title;
    public String icon;
    public String tagline;

    public String versionName;
    public long size;
    public int versionCode;
    public int orderNo;
    public String downloadUrl;
    public String packageName;
    public String downloadTotal;
}
