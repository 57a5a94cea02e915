/*
 * Stores simple settings and a search history in one private SharedPreferences file named
 * AppSharedData. Single values are written with apply, which returns before the disk write.
 * clearSearchHistory and saveSearchHistory use commit, which writes synchronously. The search
 * history is kept as one comma-joined string, newest first, capped at MAX_SEARCH_HISTORY entries.
 */
package com.taldalia.avatar.appcenter.untils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class AppSharedPrefs {
    private static final String SHARED_DATA_NAME = "AppSharedData";// 保存数据基础文件
    /**
     * 是否需要显示
     */
    public static final String KEY_NEED_SHOW_DIALOG = "need_show_dialog";
    public static final String KEY_FIRST            = "first";
    public static final String KEY_SEARCH_HISTORY   = "searchHistory";
    private static final int   MAX_SEARCH_HISTORY   = 50;

    /**
     * Each call opens a new Editor, so each put or save method writes its one key in its own edit.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE).edit();
    }

    public static void putString(Context context, String key, String content) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, content);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Performs the same write as putLong.
     */
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Performs the same write as putInt.
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Returns an empty string rather than null when the key is missing.
     */
    public static String getString2(Context context, String key) {
        return context.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static long getLong2(Context context, String key, long defaultVal) {
        return context.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE).getLong(key, defaultVal);
    }

    public static int getInt2(Context context, String key, int defaultVal) {
        return context.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE).getInt(key, defaultVal);
    }

    public static int getIntOrZero(Context context, String key) {
        return context.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void clearSearchHistory(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(KEY_SEARCH_HISTORY);
        editor.commit();
    }

    /**
     * Appends to the given list without clearing it, so calling it twice on one list duplicates
     * entries. A null list or a missing key leaves the list unchanged. split(",") drops trailing
     * empty parts, so "a,b" yields a and b.
     */
    public static void loadSearchHistory(Context context, ArrayList<String> searchHistory) {
        if (searchHistory != null) {
            SharedPreferences gp = context.getSharedPreferences(AppSharedPrefs.SHARED_DATA_NAME, Context.MODE_PRIVATE);
            String strHistory = gp.getString(KEY_SEARCH_HISTORY, null);
            if (strHistory != null) {
                searchHistory.addAll(Arrays.asList(strHistory.split(",")));
            }
        }
    }

    public static void saveSearchHistory(Context context, ArrayList<String> searchHistory, String text) {
        if (searchHistory != null) {
            // Example with history [x, y, z]: text z is found at index 2 and moved to the front,
            // giving [z, x, y]. Text x, at index 0, leaves the order as it is, and a new text w is
            // inserted in front.
            int idx = searchHistory.indexOf(text);
            if (idx >= 0) {
                if (idx > 0) {
                    searchHistory.remove(idx);
                    searchHistory.add(0, text);
                }
            } else {
                searchHistory.add(0, text);
            }
            // Removes from the end, so once the list exceeds 50 the oldest entries are dropped.
            while (searchHistory.size() > MAX_SEARCH_HISTORY) {
                searchHistory.remove(searchHistory.size() - 1);
            }

            // Joins with commas and no trailing separator, matching the format loadSearchHistory
            // splits.
            StringBuilder strHistory = new StringBuilder();
            for (int i = 0; i < searchHistory.size(); ++i) {
                strHistory.append(searchHistory.get(i));
                if (i < searchHistory.size() - 1) {
                    strHistory.append(",");
                }
            }
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString(KEY_SEARCH_HISTORY, strHistory.toString());
            editor.commit();
        }
    }

}
