/*
 * Holds one app entry of a ranking list as public fields. AppStoreRankGetById carries a list of
 * these together with a total count.
 */
package com.taldalia.avatar.appcenter.jason;

public class App4AppStoreRank {
    public int id;
    public String title;
    public String tagline;
    public String icon;//应用图标地址
    public String versionName;
    public int versionCode;
    public long size;
    public int orderNo;
    public String downloadUrl;
    public String packageName;
    public String downloadTotal;
}
