/*
 * A category header model holding a name, tip text, a divider flag and an overview label, with an
 * optional click callback for the tip. showDriver and showOverView only switch these settings on,
 * and no method here turns them back off.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

public class TypeData extends BaseModel {
	public String mTypeName;			//分类名
	public String mTypeTip;				//分类介绍
	public boolean mShowDriver = false; //是否显示分割符
	public String mShowOverView = ""; 	//显示一个总览概括性的分类数据
	
	/**
	 * Null until setOnTipClickLister is called, so callers of getOnTipClickLister must handle
	 * null.
	 */
	private OnTipClickLister mOnTipClickLister = null;
	
	public void setOnTipClickLister(OnTipClickLister l){
		mOnTipClickLister = l;
	}
	
	public OnTipClickLister getOnTipClickLister(){
		return mOnTipClickLister;
	}
	
	public void showDriver(){
		mShowDriver = true;
	}
	
	public void showOverView(String name){
		mShowOverView = name;
	}

	public interface OnTipClickLister{
		public void onTipClick(TypeData data);
	}
}
