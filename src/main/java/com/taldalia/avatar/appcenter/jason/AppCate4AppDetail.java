/*
 * Holds an app's category name and tag, and links to a parent category held as an AppCate4Show.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppCate4AppDetail {
    public String name;//分类名称类似 游戏、娱乐、购物、工具、资讯、阅读、社交、儿童
    public String tag;
    public AppCate4Show parentCate;
}
