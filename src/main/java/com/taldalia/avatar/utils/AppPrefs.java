/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, in static save and read helpers so
 * callers pass only a Context and a key. Every save opens a fresh Editor and commits with apply(),
 * which writes asynchronously. Every read looks the file up again and falls back to a default when
 * the key is absent.
 */
package com.taldalia.avatar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPrefs {

	private static final String PREF_NAME = "AppSharedData";
	public static final String KEY_FIRST = "first";
	public static final String KEY_NOTIFY = "notify";
	public static final String KEY_COUNT_W = "count_w";
	public static final String KEY_COUNT_Q = "count_q";
	public static final String KEY_COUNT_M = "count_m";
	public static final String KEY_MAKE = "make";


	/**
	 * Each call returns a new Editor, so every save below commits exactly one key.
	 */
	private static Editor getEditor(Context context) {
		return context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).edit();
	}

	public static void saveString(Context context, String key, String value) {
		Editor editor = AppPrefs.getEditor(context);
		editor.putString(key, value);
		editor.apply();
	}

	public static void saveInt(Context context, String key, int value) {
		Editor editor = AppPrefs.getEditor(context);
		editor.putInt(key, value);
		editor.apply();
	}
	public static void saveLong(Context context, String key, long value) {
		Editor editor = AppPrefs.getEditor(context);
		editor.putLong(key, value);
		editor.apply();
	}
	/**
	 * Stores the value exactly as saveLong does, so values saved here are read back with getLong3.
	 */
	public static void saveTime(Context context, String key, long value) {
		Editor editor = AppPrefs.getEditor(context);
		editor.putLong(key, value);
		editor.apply();
	}


	public static void saveCount(Context context, String key, int value) {
		Editor editor = AppPrefs.getEditor(context);
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * The default is returned only when the key is missing; a value stored under the same key with
	 * another type makes getString throw ClassCastException.
	 */
	public static String getString3(Context context, String key,
									String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	public static String getStringOrEmpty(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
	public static long getLong3(Context context, String key,
									long defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getLong(key, defaultValue);
	}

	public static int getInt3(Context context, String key, int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}
	/**
	 * Returns 0 for a missing key, so a count that was never saved and a stored zero look the
	 * same.
	 */
	public static int getIntOrZero(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

}
