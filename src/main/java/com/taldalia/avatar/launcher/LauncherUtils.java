/*
 * Fetches the web apps and the apps listed for a folder alias, keeps each list in a local cache
 * for one day, and looks up the alias for an app package. getCloudApp and getMoreApp check the
 * cache first and pass any cached JSON to the listener. When the entry is missing, expired or
 * unreadable, they call GetCloudAppFromServer or GetMoreAppFromServer. Those helpers POST to the
 * AppFolderUrls endpoints, store the serialized list back under the same key and notify the
 * listener. getAppTypeFromServer instead blocks its caller on a CountDownLatch until the request
 * completes.
 */
package com.taldalia.avatar.launcher;

import base.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.launcher.models.App4AppFolder;
import com.taldalia.avatar.launcher.models.CloudAppDataInfo;
import com.taldalia.avatar.launcher.models.WebApp4Show;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class LauncherUtils {
    private static final String TAG = "LauncherUtils";

    /**
     * Separator placed between a cache key prefix and the folder alias.
     */
    private static final String APP_SPLIT_CHAR = "@#@";

    /**
     * Receives results as (msg, json). On success msg is empty and json holds the JSON list. On
     * failure json is empty and msg holds the server message or the text VolleyError.
     */
    public interface onCallBackListner {
        public void onLoad(String msg, String json);
    }

    /**
     * folder cache lifetime: one day
     */
    private static final int APP_FOLDER_RECOMMEND_INTERVAL = 1000 * 60
            * 60 * 24;

    private static final String mCloudAppCacheKeyPre = "folderCloudApps"
            + APP_SPLIT_CHAR;

    /**
     * Delivers the cached web apps for folderAlias at once when present, even if they are older
     * than a day, and requests the server only when there is no usable cache. An expired cache is
     * therefore shown once while a refresh request runs, and the refreshed list is only seen on a
     * later call.
     */
    public static void getCloudApp(String folderAlias,
                                   final onCallBackListner listner) {
        boolean useCache = true;

        boolean isCacheExpire = false;

        try {
            if (StringUtils.isEmpty(folderAlias)) {
                useCache = false;
            } else {
                Cache cache = CacheManager.getCache(mCloudAppCacheKeyPre
                        + folderAlias);
                if (cache != null && !StringUtils.isEmpty(cache.content)) {
                    // Compares the cache age in milliseconds against 86,400,000 (24 × 60 × 60 ×
                    // 1000). An entry written 25 hours ago is expired; one written 23 hours ago is
                    // used.
                    isCacheExpire = System.currentTimeMillis()
                            - cache.time >= APP_FOLDER_RECOMMEND_INTERVAL;
                    useCache = !isCacheExpire;
                    if (listner != null) {
                        listner.onLoad("", cache.content);
                    }
                } else {
                    useCache = false;
                }
            }
        } catch (Exception e) {
            // A failure while reading the cache, including one thrown by the listener, falls back
            // to a server request.
            useCache = false;
        }

        if (!useCache) {
            // hasCache is true only when expired content was already delivered, and it suppresses
            // a second success callback.
            GetCloudAppFromServer(folderAlias, listner, isCacheExpire);
        }

    }

    private static void GetCloudAppFromServer(final String folderAlias,
                                              final onCallBackListner listener, final boolean hasCache) {
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty alias is put into the parameters as given.
        params.put("folderAlias", folderAlias);
        // Requests only the first page: offset 0, up to 50 entries.
        params.put("start", "0");
        params.put("limit", "50");
        AtApiUtils.postString(AppFolderUrls.getWebAppUrl(), params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ApiResponse<CloudAppDataInfo> resp = new ApiResponse<CloudAppDataInfo>(
                                response, new TypeToken<CloudAppDataInfo>() {
                        });
                        // Failures are reported even when stale cached data was already delivered,
                        // so a listener may receive two calls.
                        if (!resp.ok) {
                            if (listener != null) {
                                listener.onLoad(resp.getMsg(), "");
                            }
                            return;
                        }

                        CloudAppDataInfo info = resp.getData();
                        ArrayList<WebApp4Show> infos = info.getShows();
                        Gson gson = new Gson();
                        String cacheString = gson.toJson(infos);
                        // Stores the list as JSON with the current time, which restarts the
                        // one-day lifetime.
                        CacheManager.putCache(mCloudAppCacheKeyPre
                                + folderAlias, "", cacheString, System
                                .currentTimeMillis());
                        if (listener != null && !hasCache) {
                            listener.onLoad("", cacheString);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onLoad("VolleyError", "");
                        }
                        error.printStackTrace();
                    }
                });
    }

    private static final String mMoreAppCacheKeyPre = "folderMoreApps"
            + APP_SPLIT_CHAR;

    /**
     * Same cache-then-server flow as getCloudApp, but for app lists under the folderMoreApps
     * prefix and the getApp endpoint.
     */
    public static void getMoreApp(String folderAlias,
                                  final onCallBackListner listner) {
        boolean useCache = true;

        boolean isCacheExpire = false;

        try {
            if (StringUtils.isEmpty(folderAlias)) {
                useCache = false;
            } else {
                Cache cache = CacheManager.getCache(mMoreAppCacheKeyPre
                        + folderAlias);
                if (cache != null && !StringUtils.isEmpty(cache.content)) {
                    isCacheExpire = System.currentTimeMillis()
                            - cache.time >= APP_FOLDER_RECOMMEND_INTERVAL;
                    useCache = !isCacheExpire;
                    if (listner != null) {
                        listner.onLoad("", cache.content);
                    }
                } else {
                    useCache = false;
                }
            }
        } catch (Exception e) {
            useCache = false;
        }

        if (!useCache) {
            GetMoreAppFromServer(folderAlias, listner, isCacheExpire);
        }

    }

    private static void GetMoreAppFromServer(final String folderAlias,
                                             final onCallBackListner listener, final boolean hasCache) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("folderAlias", folderAlias);
        params.put("start", "0");
        params.put("limit", "50");
        AtApiUtils.postString(AppFolderUrls.getAppUrl(), params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike the web app response, the data here is the app list itself, not a
                        // wrapper object.
                        ApiResponse<ArrayList<App4AppFolder>> resp = new ApiResponse<ArrayList<App4AppFolder>>(
                                response, new TypeToken<ArrayList<App4AppFolder>>() {
                        });
                        if (!resp.ok) {
                            if (listener != null) {
                                listener.onLoad(resp.getMsg(), "");
                            }
                            return;
                        }

                        List<App4AppFolder> infos = resp.getData();
                        Gson gson = new Gson();
                        String cacheString = gson.toJson(infos);
                        CacheManager.putCache(mMoreAppCacheKeyPre + folderAlias,
                                "", cacheString, System.currentTimeMillis());
                        if (listener != null && !hasCache) {
                            listener.onLoad("", cacheString);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onLoad("VolleyError", "");
                        }
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Synchronously asks the server for the alias of appPackageName and returns it. Returns null
     * when the request fails, the code is not 0 or the reply cannot be parsed. The calling thread
     * blocks until a callback runs, so it must not be the thread that delivers those callbacks.
     */
    public static String getAppTypeFromServer(String appPackageName) {
        final CountDownLatch latch = new CountDownLatch(1);
        final long id = android.os.Process.myTid();
        // One-element array so the callback can hand its result back to the waiting thread.
        final String[] retType = new String[1];
        String url = AppFolderUrls.getByPackageUrl();
        String tag = "appType";
        Map<String, String> params = new HashMap<String, String>();
        params.put("packageName", appPackageName);
        AtApiUtils.postString(url, params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            int code = result.getInt("code");
                            final long id = android.os.Process.myTid();
                            if (code == 0) {
                                JSONObject msg = result.getJSONObject("msg");
                                String alias = msg.getString("alias");
                                retType[0] = alias;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Counted down outside the try, so the waiter is released even when
                        // parsing throws.
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Errors release the waiter with the result left null.
                        latch.countDown();
                    }
                }, tag);
        try {
            // Waits with no timeout. An interruption is caught, and the current, possibly null,
            // result is returned.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String type = retType[0];
        return type;
    }
}
