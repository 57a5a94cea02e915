/*
 * Sends usage events to the server's stats endpoint as action and content form fields. reportStats
 * does nothing when the network is unavailable. Otherwise it posts without waiting, and both the
 * response and any error are ignored, so a failed report is simply lost.
 */
package com.taldalia.avatar.stats;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import base.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsApi {

    // 主题下载
    public static final String THEME_DL_EVENT = "theme_dl";

    // 壁纸下载
    public static final String WALLPAPER_DL_EVENT = "wallpaper_dl";

    // 搜索
    public static final String SEARCH_EVENT = "search";

    // 图标替换
    public static final String APP_ICON_CHANGE_EVENT = "app_icon_change";

    // 图标替换的应用被打开
    public static final String ICON_CHANGE_APP_OPEN_EVENT = "icon_change_app_open";

    // 图标包下载安装
    public static final String ICON_PKG_DL_EVENT = "icon_pkg_dl";

    /**
     * Returns a builder for the given path, using /client when the path is null.
     */
    private static Uri.Builder buildUri(String url) {
        if (url == null) {
            url = "/client";
        }

        return Uri.parse(url).buildUpon();
    }

    public static void reportStats(Context act, final String action, final String content) {
        if (!NetworkUtils.isNetworkAvailable(act)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("content", content);

        // AtApiUtils.finalUrl turns the builder for /client/stats into the request URL.
        String url = AtApiUtils.finalUrl(StatsApi.buildUri("/client/stats"));
        AtApiUtils.postString(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is parsed, but neither outcome triggers any action.
                ApiResponse<String> resp = new ApiResponse<String>(response, new TypeToken<String>() {
                });
                if (!resp.ok) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
