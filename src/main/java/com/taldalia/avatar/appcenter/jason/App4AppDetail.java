/*
 * Holds one app's detail record as public fields with no behavior. It nests a category, image
 * entries, bundled BaseApp entries and a download award object.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class App4AppDetail {
    public int id;
    public String title;
    public String icon;//下载图标的地址
    public String tagline;
    public String versionName;//版本名称（是给用户知道的版本，比如说版本钶 1.1.1）
    public String packageName;
    /**
     * Kept as a String here, while BaseApp, the rank and the module classes hold versionCode as an
     * int, so comparing them needs a parse.
     */
    public String versionCode;//版本编码（判断是否升级时候用的）
    public long size;
    public int orderNo;
    public String downloadUrl;
    public int point;
    public String pointIllustrate;
    public String description;
    public String updateTime;
    public String downloadTotal;
    public AppCate4AppDetail cate;
    public ArrayList<String> tags;
    public ArrayList<AppIcon4AppDetail> images;
    public ArrayList<BaseApp> boundApps;//捆绑应用
    public AppDownloadAward4AppDetail award;
}
