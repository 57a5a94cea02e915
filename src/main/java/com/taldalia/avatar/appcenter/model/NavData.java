/*
 * One navigation tab: its display name, preview text and logo, a default logo id, and the
 * SubPageData page it opens.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import java.io.Serializable;

//分栏类
public class NavData extends BaseModel implements Serializable{

	public SubPageData mSubPageData;		//分栏数据
	public String mNavName;				//分栏名
	public String mNavInfo;				//分栏预告描述
	public String mImageUrl;			//分栏logo地址
	public int mImageDefId;				//分栏默认logo
	 
}
