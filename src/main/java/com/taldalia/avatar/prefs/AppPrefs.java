/*
 * Stores app-wide settings in a private preferences file named after the package: the left-page
 * and subscription strings, weather, the access agreement flag and the search history. It is a
 * singleton: init runs once, then getInstance returns that instance or throws. All the typed
 * setters write with commit, while the generic helpers let the caller choose commit or apply.
 */
package com.taldalia.avatar.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class AppPrefs {

    private static final String LEFT_PAGE_INFO_KEY = "leftPageInofNoLogin";
    public static final String SUBSCRIBE_CONFIG_KEY = "subscribe_useconfig";
    private final SharedPreferences prefs;
    private final String agreeAccessKey = "agreeAccessAvatar";
    private final String searchHistoryKey = "searchHistory";
    private final int MAX_SEARCH_HISTORY = 50;
    private final String weatherInfoKey = "weatherInfo";
    private static AppPrefs instance;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
    }

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppPrefs.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public String getLeftPageInfoNoLogin() {
        return prefs.getString(LEFT_PAGE_INFO_KEY, null);
    }

    public void setLeftPageInfoNoLogin(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LEFT_PAGE_INFO_KEY, value);
        editor.commit();
    }

    /*
     * 订阅配置信息
     */
    public String getSubscribeUseConfig() {
        return prefs.getString(SUBSCRIBE_CONFIG_KEY, null);
    }

    /*
     * 订阅配置信息
     */
    public void setSubscribeUseConfig(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SUBSCRIBE_CONFIG_KEY, value);
        editor.commit();
    }

    public void setWeatherInfo(String weatherInfo, String districtId) {
        SharedPreferences.Editor editor = prefs.edit();
        // District id and weather info are joined with no separator; for example, 101 and sunny
        // give 101sunny, and getWeatherInfo returns that joined string.
        String value = String.format("%s%s", districtId, weatherInfo);
        editor.putString(weatherInfoKey, value);
        editor.commit();

    }

    public String getWeatherInfo() {
        return prefs.getString(weatherInfoKey, null);
    }

    public boolean isAgreeAccessAvatar() {
        return prefs.getBoolean(agreeAccessKey, false);
    }

    public void setAgreeAccessAvatar() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(agreeAccessKey, true);
        editor.commit();
    }

    public void clearSearchHistory() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(searchHistoryKey);
        editor.commit();
    }

    /**
     * Appends the stored entries to the given list without clearing it; nothing is added when no
     * history is saved.
     */
    public void loadSearchHistory(ArrayList<String> history) {
        if (history == null) {
            return;
        }
        String strHis = prefs.getString(searchHistoryKey, null);
        if (strHis != null) {
            String[] strs = strHis.split(",");
            for (String str : strs) {
                history.add(str);
            }
        }
    }

    public void saveSearchHistory(ArrayList<String> history, String keyword) {
        if (history == null) {
            return;
        }

        // The caller's list is changed in place. For example, [a,b,c] with c gives [c,a,b], with a
        // it stays the same, and with d it gives [d,a,b,c].
        int index = history.indexOf(keyword);
        if (index >= 0) {
            if (index > 0) {
                // 如果 keyword 在 历史搜索列表 已存在, 且当前的位置不是第一个,将 keyword 移到列表的第一个位置,
                history.remove(index);
                history.add(0, keyword);
            }
        } else {
            // 如果 keyword 在 历史搜索列表 不存在, 将 keyword 添加到列表的第一个位置
            history.add(0, keyword);
        }

        // 将超出容量的历史记录删除,容量为最大的值
        while (history.size() > MAX_SEARCH_HISTORY) {
            history.remove(history.size() - 1);
        }

        // Entries are joined with commas, the separator loadSearchHistory splits on.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < history.size(); i++) {
            sb.append(history.get(i));
            if (i < history.size() - 1) {
                sb.append(",");
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(searchHistoryKey, sb.toString());
        editor.commit();
    }

    public String getValue( String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void putStringAsync(String key, String value) {
        putString(key, value, false);
    }

    public void removeAsync(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void removeSync(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public boolean clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // Returns whether the commit succeeded.
        return editor.commit();
    }

    public void clearPreservingAgreement() {
        // The flag is read before clearing and written back afterwards, so the agreement survives
        // a full clear while everything else is removed.
        boolean agree = isAgreeAccessAvatar();
        clearAll();
        if (agree) {
            setAgreeAccessAvatar();
        }
    }
}
