/*
 * Holds one app entry of a store module as public fields. Besides the app data, it carries a
 * redirect type and target, a module background image and an int flag for showing it.
 */
package com.taldalia.avatar.appcenter.jason;

public class App4AppStoreModule {
    public int id;
    public String title;
    public String tagline;
    public String icon;//应用图标地址
    public int versionCode;
    public long size;
    public int orderNo;
    public int point;
    public String downloadUrl;
    public int appShow;
    public String packageName;
    public String downloadTotal;
    public int awardType;
    public int redirectType;//跳转的类型
    public String redirectContent;//跳转的内容（要跳转到哪的地址）
    //游戏中心模块的背景图片
    public String background;//模块背景图
    public int bgShow;
}
