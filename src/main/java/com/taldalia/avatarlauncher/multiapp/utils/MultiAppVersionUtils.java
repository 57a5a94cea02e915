/*
 * Stores and reads a version string per key in the local cache table under the fixed type
 * "Version", stamping each save with the current time.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.support.annotation.NonNull;

import com.taldalia.avatarlauncher.multiapp.database.CacheEntry;
import com.taldalia.avatarlauncher.multiapp.database.LocalDatabase;

public class MultiAppVersionUtils {
    /**
     * description：缓存版本信息
     */
    public static void saveVersion(String key,String value){
        LocalDatabase.putCache(key,"Version",value,System.currentTimeMillis());
    }

    /**
     * description：获取缓存版本信息
     */
    public static @NonNull String getVersion(String key){
        CacheEntry entry = LocalDatabase.getCacheEntry(key,"Version");
        if(entry == null){
            // A key with no cached entry reads as "0".
            return "0";
        }
        return entry.content;
    }

}
