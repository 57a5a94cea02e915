/*
 * Holds a store module entry to show: its id, alias, title, tagline and icon.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppStoreModule4Show {
    public int id;//模块的ID
    public String alias;//跳转的时候需要用到的别名
    public String title;
    public String tagline;
    public String icon;//应用图标地址
}
