/*
 * Builds URLs for search endpoints. Each method parses a path into a Uri.Builder, adds query
 * parameters, and hands the builder to an AtApiUtils helper along with a host. The hot, app and
 * index searches use ApiConfig.host. The suggest, user keyword and wap URLs use
 * ApiConfig.outsideHost applied to suggestUrl, tsUrl or wapUrl.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;
import android.util.Log;

import com.taldalia.avatar.AppGlobals;

public class SearchUrls {
    private static Uri.Builder defaultBuilder() {
        return buildSearchUri(null);
    }

    private static Uri.Builder buildSearchUri(String path) {
        // A null path falls back to the base search path; any other path is parsed as given.
        return Uri.parse((path != null) ? path : "/ldapi/search").buildUpon();
    }

    public static String getSogouSuggestUrl(String keyword) {
        return AtApiUtils.finalUrlWithParamsSuGou(ApiConfig.outsideHost(ApiConfig.suggestUrl), buildSearchUri("").appendQueryParameter(
                "type", "").appendQueryParameter("key", keyword).appendQueryParameter("", "1"));
    }

    public static String getHotSearchUrl() {
        return AtApiUtils.finalUrlWithParams(ApiConfig.host, buildSearchUri("/ldapi/search/hot"));
    }


    private static String toSogouMobileUrl(Uri.Builder builder) {
        // Logs the URL at error level, then builds it a second time for the return value, so
        // finalUrl runs twice for each call.
        Log.e("postKeywordsBySearch","url ==== " + AtApiUtils.finalUrl(ApiConfig.outsideHost(ApiConfig.tsUrl), builder));
        return AtApiUtils.finalUrl(ApiConfig.outsideHost(ApiConfig.tsUrl), builder);
    }

    public static String getUserSearchKeywordUrl() {
        return toSogouMobileUrl(buildSearchUri("/avatar_origin/usersearch/keyword"));
    }

    public static String getWapSearchUrl(String keyword) {
        return AtApiUtils.finalUrlWithParamsSuGou(ApiConfig.outsideHost(ApiConfig.wapUrl), buildSearchUri("/web/sl").appendQueryParameter("keyword", keyword).appendQueryParameter("", AppGlobals.sogouAppKeyB));
    }

    public static String getAppSearchUrl(String query) {
        // Requests up to 100 results starting at 0, with locapp set to true. location is the city
        // from LocationManager's current info, or an empty value when that city is null.
        return AtApiUtils.finalUrlWithParams(ApiConfig.host, buildSearchUri("/ldapi/search/apps").appendQueryParameter("query", query).appendQueryParameter("first", "0").appendQueryParameter("limit", "100")
                .appendQueryParameter("locapp", "true").appendQueryParameter("location", base.utils.location.LocationManager.getInstance().getInfo().city != null ? base.utils.location.LocationManager.getInstance().getInfo().city
                        : ""));
    }

    public static String getSearchIndexUrl() {
        return AtApiUtils.finalUrlWithParams(ApiConfig.host, buildSearchUri("/search/index"));
    }
}
