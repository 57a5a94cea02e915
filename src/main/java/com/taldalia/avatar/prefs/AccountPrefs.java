/*
 * Holds account flags in a private preferences file named after the package with an account_
 * prefix. init must run once before getInstance, which throws otherwise; later init calls keep the
 * first instance.
 */
package com.taldalia.avatar.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AccountPrefs {
     private final SharedPreferences prefs;
     private static AccountPrefs instance;
    public static final String LOGIN_HISTORY_KEY = "key_login_history";//登录历史记录
    public static final String FIRST_LOGIN_KEY = "pref_is_first_login"; // 是否第一次登陆
    public static final String THIRD_NICKNAME_KEY = "key_third_nickname";
    private AccountPrefs(Context context) {
        prefs = context.getSharedPreferences("account_" + context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AccountPrefs(context);
        }
    }


    public static synchronized AccountPrefs getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AccountPrefs.class.getSimpleName() +
                    " is not initialized, call init(..) method first.");
        }
        return instance;
    }
    /**
     * 标记用户不是第一次登陆
     */
    public void markFirstLogin() {
        putString(FIRST_LOGIN_KEY, "1", true);
    }

    /**
     * 判断用户是否第一次登陆
     */
    public boolean isFirstLogin() {
        String value = getValue(FIRST_LOGIN_KEY);
        // A missing or empty stored value counts as a first login; markFirstLogin stores 1 with a
        // synchronous commit.
        return TextUtils.isEmpty(value);
    }

    public String getValue( String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk before returning; apply updates memory at once and writes to disk
        // in the background.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
