/*
 * A second-level page that sits between a NavData tab and its MiniPageData children. It carries
 * the page identity, tag, alias and card type, plus card image fields used only by the cloud and
 * code pages.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

//第二层
public class SubPageData extends BaseModel implements Serializable{

	public String mPageName;	//页面名称
	public String mPageInfo;	//页面描述信息
	public int mPageID;			//页面identify产生的ID
	public String mTag;			//第二层标签
	public String mAlias;		//别名
	public int mCardType;		//卡片类型
	
	public String mCardImgUrl;			//卡片图片地址，云中心、代码专用属性。
	public int mCardImgDef;			//卡片默认图，云中心、代码专用属性。
	
	public ArrayList<MiniPageData> mMiniDataList;

}
