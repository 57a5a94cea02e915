/*
 * A third-level page node, held in SubPageData.mMiniDataList. mDataList carries its content as
 * generic BaseModel items, so each item may be any BaseModel subclass.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class MiniPageData extends BaseModel implements Serializable {
	public String mSuperName;	//父层名字
	public String mPageName;	//页名
	public int mPageID;			//页id
	public String mTag;			//标签
	public String mAlias;		//别名
	public int mCardType;		//卡片类型
	
	public ArrayList<BaseModel> mDataList;
}
