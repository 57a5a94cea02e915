/*
 * Holds one search result entry. Unlike the other app classes, it keeps id as a long and keeps
 * bytes and awardType as Strings, so callers must parse them before doing arithmetic.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppSearch {

    public long id;
    public String title;// 名称
    public String description;// 标语
    public String packageName;//包名
    public int versionCode;
    public String downloadUrl;//下载的url

    public String imgUrl;
    public String typId;
    public int point;

    public String downloadCountStr;
    public String searchTag;
    public String bytes;
    public String awardType;
}
