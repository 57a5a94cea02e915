/*
 * The title, tip text and app list shown together in a popup dialog.
 */
package com.taldalia.avatar.appcenter.model;

import java.util.ArrayList;

public class PopAppData {
	public String mTitle;
	public String mTip;
	public ArrayList<AppData> mAppList;			//弹出对话框中的程序列表
}
