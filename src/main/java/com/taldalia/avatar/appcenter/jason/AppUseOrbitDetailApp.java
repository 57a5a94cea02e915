/*
 * Holds one app's usage data. Id, package, title, icon and version code are Strings, while total
 * use time and first start time are longs.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppUseOrbitDetailApp {
    public String appId;//应用ID
    public String packageName;
    public String title;
    public String icon;
    public String versionCode;
    public long totalUseTime;//累计使用时长
    public long departureTime;//发车时间(即初次启动时间);
}
