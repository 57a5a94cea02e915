/*
 * Looks up an installed package's label or icon through PackageManager, returning null instead of
 * throwing when the package is not found.
 */
package com.taldalia.avatar.appwidget.msgsetting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

public class PackageInfoHelper {
	
	public static String getAppLabel(Context context,String packageName){
		PackageManager pm = context.getPackageManager();
		
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String name = null;
		// NameNotFoundException leaves info null, for example for a package that is not installed,
		// and callers such as loadMsgList rely on that null name to drop the row.
		if(info!=null){
			name = pm.getApplicationLabel(info).toString();
		}
		
		return name;
	}
	
	public static Drawable getAppIcon(Context context,String packageName){
		PackageManager pm = context.getPackageManager();
		
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Drawable icon = null;
		// Same null rule as getAppLabel when the package is not found.
		if(info!=null){
			icon = pm.getApplicationIcon(info);
		}
		
		return icon;
	}

}
