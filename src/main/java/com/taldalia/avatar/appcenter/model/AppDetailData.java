/*
 * Holds what a detail page shows for one app: images, category, tags, update time, version and
 * description. It also holds the award type (0 by default), points, title and content list, and
 * the bundled apps as BaseModel entries.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.appcenter.jason.AppCate4AppDetail;
import com.taldalia.avatar.appcenter.jason.AppDownloadAwardContent4AppDetail;
import com.taldalia.avatar.appcenter.jason.AppIcon4AppDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetailData implements Serializable{
    public ArrayList<AppIcon4AppDetail> mImages;//在应用下载的详情列表中的显示的陈列图
    public AppCate4AppDetail mCate;//显示头部的这个是类型的，页面当中显示为如：工具 ||或者是 游戏 ||这样的
    public ArrayList<String> mTags;
    public String mUpdateTime;
    public String mVersionName;//界面内显示版本号用的
    public String mDescription;
    public int mAwardType = 0;
    public int mAwardPoint;
    public String mAwardTitle;
    public String mPointIllustrate;
    public ArrayList<BaseModel> mBoundApps;
    public ArrayList<AppDownloadAwardContent4AppDetail> mAwardContentList;
}
