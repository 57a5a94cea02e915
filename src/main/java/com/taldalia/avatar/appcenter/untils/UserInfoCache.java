/*
 * Stores the signed-in user's profile as JSON in CacheManager under the single key userInfo, and
 * reads it back with Gson.
 */
package com.taldalia.avatar.appcenter.untils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.taldalia.avatar.appcenter.model.UserInfoData;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.models.User;

/**
 * 用户信息在本地的缓存管理
 */
public class UserInfoCache {


    private static final String userInfoKey = "userInfo";

    /**
     * Returns null when nothing is cached or the JSON cannot be parsed; parse errors are logged
     * and swallowed. After saveUserInfo(null), Gson stores the literal text null, which it parses
     * back to null.
     */
    public static UserInfoData getUserInfo(){
        Cache cache = CacheManager.getCache(userInfoKey,null);
        if(cache != null){
            Gson gson = new Gson();
            try {
                return gson.fromJson(cache.content, UserInfoData.class);
            } catch (Exception e){
                LogL.d("UserInfoData getUserInfo>>" + e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Keeps the signed-in user for the app center (null: signed out). */
    public static void saveUserInfo(User user) {
        UserInfoData data = null;
        if (user != null) {
            data = new UserInfoData();
            data.mUserHeadUrl = user.getHeadImg();
            data.mUserID = user.getId();
            // The nickname wins when it is non-empty, otherwise the plain name is used; for
            // example, a user with nickname "" and name "Ann" is saved as "Ann".
            data.mUserName = TextUtils.isEmpty(user.getNickname()) ? user.getName() : user.getNickname();
            data.mUserToken = user.getId();
            data.mZenCounts = user.getPoints();
        }
        CacheManager.putCache(userInfoKey, null, new Gson().toJson(data), System.currentTimeMillis());
    }

}
