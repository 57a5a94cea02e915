/*
 * Holds one app-center entry: either a web app with id and url or an installed app with pkgId, and
 * isWeb marks which one.
 */
package com.taldalia.avatar.appcenter.model2;

import android.graphics.drawable.BitmapDrawable;

public class AppInfo2 {

	public String id;
	
	public String category;
	
	public boolean isPartner = false;
	
	public String url;
	
	public String name;
	
	public String desc;
	
	public String icon;
	
	public String revision;

	/** 是否网页应用 */
	public boolean isWeb = false;
	
	public String pkgId;
	
	/** 下载次数 */
	public long downloads = 0;
	
	public int ranking;
	
	/** 图标的BitmapDrawable对象 */
	public BitmapDrawable iconDrawable;
	
	/**
	 * Defaults to "0"; parsed local apps get the parse time in milliseconds.
	 */
	public String timeStamp = "0";
	
}
