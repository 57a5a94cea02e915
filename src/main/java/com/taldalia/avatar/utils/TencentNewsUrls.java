/*
 * Builds URLs for news endpoints. Each method parses a path into a Uri.Builder, adds any query
 * parameters, and passes it to AtApiUtils.finalUrl or AtApiUtils.newFinalUrl, with the helper
 * fixed for each method. When the path is null, buildNewsUri falls back to the base news path. No
 * state is kept between calls.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;

import com.taldalia.avatar.AppGlobals;

public class TencentNewsUrls {
    private static Uri.Builder defaultBuilder() {
        return buildNewsUri(null);
    }

    private static Uri.Builder buildNewsUri(String path) {
        return Uri.parse((path != null) ? path : "/tencentNews").buildUpon();
    }

    public static String getNewsUrl(String news_id) {
        return AtApiUtils.finalUrl(defaultBuilder().appendQueryParameter("",news_id));
    }

    public static String getNewsListUrl(String category) {
        return AtApiUtils.finalUrl(buildNewsUri("/tencentNews/list").appendQueryParameter("",category));
    }

    public static String getNewsItemsUrl(String ids) {
        return AtApiUtils.finalUrl(buildNewsUri("/tencentNews/items").appendQueryParameter("ids", ids));
    }

    public static String getLbsListUrl() {
        // lastNewsTime from AppGlobals.NewsQueueHolder is read when the URL is built, so every
        // call reflects the latest stored value.
        return AtApiUtils.finalUrl(buildNewsUri("/tencentNews/list/lbs").appendQueryParameter("","" + AppGlobals.NewsQueueHolder.lastNewsTime));
    }

    public static String getAlbumListUrl() {
        return AtApiUtils.finalUrl(buildNewsUri("/tencentNews/album/list"));
    }

    public static String getCategoryListUrl() {
        return AtApiUtils.finalUrl(buildNewsUri("/category/list/news"));
    }

    public static String getChannelListUrl(String category, String channel) {
        return AtApiUtils.finalUrl(buildNewsUri("/tencentNews/list").appendQueryParameter("", category).appendQueryParameter("channel", channel));
    }

    public static String getCategoryUrl(String mclass) {
        return AtApiUtils.newFinalUrl(buildNewsUri("/tencentNews/category"));
    }

    public static String getCategoryUrlDefault() {
        return AtApiUtils.newFinalUrl(buildNewsUri("/tencentNews/category"));
    }

    public static String getHotUrl(long startTime, long endTime) {
        // Both times are written as plain decimal text, with no unit conversion.
        return AtApiUtils.newFinalUrl(buildNewsUri("/tencentNews/hot").appendQueryParameter("startTime", "" + startTime)
                .appendQueryParameter("endTime", "" + endTime));
    }

    /**
     * Example: page 3 with size 20 gives start 40 and limit 20, and page 1 gives start 0.
     */
    public static String getNewsByCategoryUrl(int page, int size, String mclass, String signature, String ts) {
        // The same start, limit and category that NewsFragment posts; page counts from 1.
        return AtApiUtils.newFinalUrl(buildNewsUri("/tencentNews/newsByCategory").appendQueryParameter("start", "" + (page - 1) * size)
                .appendQueryParameter("limit", "" + size).appendQueryParameter("category", mclass)
                .appendQueryParameter("signature", signature).appendQueryParameter("ts", ts));
    }

    public static String getNewsByCategoryUrlDefault() {
        return AtApiUtils.newFinalUrl(buildNewsUri("/tencentNews/newsByCategory"));
    }

    public static String getBannerUrl(String iv, String token) {
        return AtApiUtils.newFinalUrl(buildNewsUri("/tencentNews/banner"));
    }

    public static String getSubscribeUrl() {
        return AtApiUtils.newFinalUrl(buildNewsUri("/newsSubscribe"));
    }

    public static String getSubscribeSaveUrl() {
        return AtApiUtils.newFinalUrl(buildNewsUri("/newsSubscribe/save"));
    }


}
