/*
 * Builds request URLs for the card pool's server endpoints. Each path is kept as a relative
 * constant. Each getter turns its path into a Uri.Builder, passes it to AtApiUtils.newFinalUrl and
 * returns that result unchanged, so the host and any shared parameters come from there and not
 * from this class.
 */
package com.taldalia.avatar.cardpool.util;

import android.net.Uri;

import com.taldalia.avatar.utils.AtApiUtils;

/**
 * 拼凑接口地址
 */
public class ApiUrls {

    /**
     * Paths for reading and saving the user's card configuration, relative to whatever base
     * newFinalUrl applies.
     */
    public static class UserConfigPaths {

        public static final String CONFIG_ROOT_PATH = "/user/config";
        public static final String CONFIG_SAVE_PATH = "/user/config/save";
        public static final String CONFIG_GET_PATH = "/user/config/get";
    }

    /**
     * Paths for card page content; each starts with a slash and carries no host or query.
     */
    public static class LeftPagePaths {

        public static final String LEFT_PAGE_PATH = "/leftPage";
        // 获取用户信息
        public static final String USER_MODULE_PATH = "/leftPage/module/user";
        // 保存订阅
        public static final String SUBSCRIBE_SAVE_PATH = "/leftPage/module/subscribe/save";
        // 获取卡片内容
        public static final String ZONGHE_CONTENT_PATH = "/leftPage/content/zonghe";
        // 刷新推荐内容
        public static final String RECOMMEND_REFRESH_PATH = "/leftPage/content/recommend/refresh";
        // 获取推荐
        public static final String RECOMMEND_PATH = "/leftPage/content/recommend";
        // 生活助手活跃
        public static final String LIFE_APP_DAYS_PATH = "/lifeApp/getDays";

        public static final String ZIWEI_HOROSCOPE_DATE_PATH = "/ziweiHoroscope/date";
    }

    /**
     * 请求用户卡片配置
     *
     * @return
     */
    public static String getUserConfigGetUrl() {
        Uri.Builder builder = buildUriBuilder(UserConfigPaths.CONFIG_GET_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 保存卡片配置
     *
     * @return
     */
    public static String getUserConfigSaveUrl() {
        Uri.Builder builder = buildUriBuilder(UserConfigPaths.CONFIG_SAVE_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 生成用户信息获取接口
     *
     * @return
     */
    public static String getUserModuleUrl() {
        Uri.Builder builder = buildUriBuilder(LeftPagePaths.USER_MODULE_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 生成卡片信息获取接口
     *
     * @return
     */
    public static String getZongheContentUrl() {
        Uri.Builder builder = buildUriBuilder(LeftPagePaths.ZONGHE_CONTENT_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 生成保存推荐信息获取接口
     *
     * @return
     */
    public static String getSubscribeSaveUrl() {
        Uri.Builder builder = buildUriBuilder(LeftPagePaths.SUBSCRIBE_SAVE_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 生成刷新推荐信息获取接口
     *
     * @return
     */
    public static String getRecommendRefreshUrl() {
        Uri.Builder builder = buildUriBuilder(LeftPagePaths.RECOMMEND_REFRESH_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 生成获取推荐信息获取接口
     *
     * @return
     */
    public static String getRecommendUrl() {
        Uri.Builder builder = buildUriBuilder(LeftPagePaths.RECOMMEND_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * 生活助手活跃状态地址
     *
     * @return
     */
    public static String getLifeAppDaysUrl() {
        // The path passed here starts with /lifeApp rather than /leftPage, even though it is kept
        // in LeftPagePaths.
        Uri.Builder builder = buildUriBuilder(LeftPagePaths.LIFE_APP_DAYS_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    /**
     * Uri.parse on a string without a scheme gives a relative Uri whose path is the given string.
     * buildUpon returns a builder seeded with that path, so more parts can still be added before
     * newFinalUrl produces the string.
     */
    private static Uri.Builder buildUriBuilder(String path) {
        return Uri.parse(path).buildUpon();
    }

}
