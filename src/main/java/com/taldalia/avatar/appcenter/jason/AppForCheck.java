/*
 * Holds the result of a version check for one package: byte size, three download URL variants,
 * version code and name, channel, change log and a client version string.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppForCheck {
    public long bytes;
    public String downloadUrl;
    public String packageName;
    public String realDownloadUrl;
    public String validDownloadUrl;
    public int versionCode;
    public String versionName;
    public String vendor;//渠道号
    public String changeLog;
    public String clientVersion;
}
