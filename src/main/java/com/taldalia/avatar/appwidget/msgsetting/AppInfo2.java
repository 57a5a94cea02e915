/*
 * Plain holder for one row of the message settings list: a display name, an icon and the package
 * name, which MsgSettingActivity also uses as the key when it saves each row's on/off state.
 */
package com.taldalia.avatar.appwidget.msgsetting;

import android.graphics.drawable.Drawable;

public class AppInfo2 {

	public String name;
	
	public Drawable icon;
	
	public String packageName;

	public AppInfo2() {
		super();
	}

	public AppInfo2(String name, Drawable icon, String packageName) {
		super();
		this.name = name;
		this.icon = icon;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
