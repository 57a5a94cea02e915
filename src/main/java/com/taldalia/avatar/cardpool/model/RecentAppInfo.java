/*
 * Describes a recently used app by its title, icon, package name and class name.
 */
package com.taldalia.avatar.cardpool.model;

import android.graphics.drawable.Drawable;

/**
 * 近期应用信息
 */
public class RecentAppInfo {
	public String title;
	public Drawable mICon;
	public String mPkN;
	public String mClsN;
	
	/**
	 * Compares only class and package names. A null info or a null own mClsN throws
	 * NullPointerException.
	 */
	public boolean equals(RecentAppInfo info){
		if(mClsN.equals(info.mClsN) && mPkN.equals(info.mPkN))
			return true;
		else
			return false;
	}
}
