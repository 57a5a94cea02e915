/*
 * Stores in the default SharedPreferences whether the data-use warning should be shown, defaulting
 * to showing it. init must run first. Before it runs, setShowWarning drops the value and
 * isShowWarning reports true.
 */
package com.taldalia.avatar.ui.warning;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GprsWarningPrefs {

	public static SharedPreferences preferences=null;
	
	public static final String KEY_SHOW_WARNING="taldalia_grps_warnning_dialog_show";
	
	public static void init(Context context) {
		preferences=PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static void setShowWarning(Context context,boolean showWarning) {
		if (preferences == null) {
			return;
		}
		SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean(KEY_SHOW_WARNING,showWarning);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static boolean isShowWarning(Context context) {
		if(preferences!=null) {
			return preferences.getBoolean(KEY_SHOW_WARNING,true);
		}
		return true;
	}
	
}
