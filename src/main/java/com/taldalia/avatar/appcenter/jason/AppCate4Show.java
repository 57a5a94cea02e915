/*
 * Holds a category with its id, name, tag and icon. subCates nests further AppCate4Show entries,
 * so categories form a tree of any depth.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppCate4Show {
    public int id;//分类的ID
    public String name;//分类名称类似 游戏、娱乐、购物、工具、资讯、阅读、社交、儿童
    public String tag;//标识分类用的毕竟用名称有很多字段，英文标识也比较好自定义
    public String icon;
    public ArrayList<AppCate4Show> subCates;//子分类
}
