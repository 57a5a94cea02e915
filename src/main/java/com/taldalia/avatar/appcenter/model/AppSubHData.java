/*
 * Holds one topic entry as a BaseModel: nav name and info, a header image URL, and the AppData
 * items listed under it.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import java.util.ArrayList;

public class AppSubHData extends BaseModel{
    public String mNavName;//导航的名字、 类似王者荣耀
    public String mNavInfo;//导航的信息描述、类似睿智攻击用法
    public String mImageUrl;//图片链接、一次图片链接进入专题界面的详细游戏的GridView头部
    public ArrayList<AppData> mAppDataList;//一个游戏的类型列表
}
