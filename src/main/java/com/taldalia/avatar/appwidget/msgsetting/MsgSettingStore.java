/*
 * Reads the saved per-package message filter back from the app's own SharedPreferences file, where
 * MsgSettingActivity stores it as JSON under FILTER_KEY.
 */
package com.taldalia.avatar.appwidget.msgsetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MsgSettingStore {
	
	public static final String FILTER_KEY = "mainpage_msg_filter";
	
	public static Map<String,Boolean> loadFilter(Context context){
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String json = preferences.getString(FILTER_KEY, null);
		// Null means nothing has been saved yet, which isEnabled treats as every package enabled.
		if(json==null){
			return null;
		}else{
			Gson gson = new Gson();
			Type type=new TypeToken<HashMap<String,Boolean>>(){}.getType();  
			Map<String,Boolean> map = gson.fromJson(json, type);
			return map;
		}
	}
	
	/**
	 * A package without an entry also counts as enabled; otherwise the stored boolean is returned.
	 */
	public static boolean isEnabled(Map<String,Boolean> filter,String pkg){
		if(filter==null || !filter.containsKey(pkg)){
			return true;
		}else{
			return filter.get(pkg);
		}
	}

}
