package com.taldalia.avatar.appcenter.untils;

import com.google.gson.Gson;
import com.taldalia.avatar.appcenter.model.UserInfoData;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.LogL;

/**
 * 用户信息在本地的缓存管理
 */
public class UserInfoCache {


    private static final String userInfoKey = "userInfo";

    /**
     * Returns null when nothing is cached or the stored JSON cannot be parsed. A parse failure is
     * logged and not thrown.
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

}
