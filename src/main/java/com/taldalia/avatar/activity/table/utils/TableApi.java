package com.taldalia.avatar.activity.table.utils;

import android.net.Uri;

import com.taldalia.avatar.utils.AtApiUtils;

/**
 * Every URL here is a relative path joined with HOST_NAME by AtApiUtils.finalUrl, so the result
 * depends on HOST_NAME at the moment of the call.
 */
public class TableApi {

	/**
	 * the official host for api
	 */
	public static final String RELEASE_HOST_NAME = com.taldalia.avatar.utils.ApiConfig.host + "/fs_client_api";
	/**
	 * Static and not final, so reassigning it changes every URL built afterwards. It starts out as
	 * RELEASE_HOST_NAME.
	 */
	public static String HOST_NAME = RELEASE_HOST_NAME;

	/**
	 * Parses the relative path and returns a builder, so path or query parts can be appended
	 * before finalUrl joins it with the host.
	 */
	private static Uri.Builder getBuilder(String path) {
		Uri uri = Uri.parse(path);
		Uri.Builder builder = uri.buildUpon();
		return builder;
	}

	/**
	 * Reads HOST_NAME on each call instead of caching it.
	 */
	private static String finalUrl(Uri.Builder builder) {
		return AtApiUtils.finalUrl(HOST_NAME, builder);
	}

	/**
	 * Get wallpaper detail url
	 */
	public static String wallpaperDetailUrl(int themeId) {
		Uri.Builder builder = getBuilder("/client/wallpaperOnline/get");
		return finalUrl(builder);
	}

	/**
	 * Get wallpaper cassification url
	 */
	public static String wallpaperCassificationUrl() {
		Uri.Builder builder = getBuilder("/client/wallpaperOnline/cate/getAll");
		return finalUrl(builder);
	}

	/**
	 * Get wallpaper detail by cassification url
	 */
	public static String wallpaperCassificationDetailUrl(int themeId, int limit, int pageNo) {
		Uri.Builder builder = getBuilder("/client/wallpaperOnline/cate/get");
		return finalUrl(builder);
	}

	/**
	 * get wallpaper ranking detail url
	 */
	public static String wallpaperRankingDetailUrl(int limit, int pageNo) {
		Uri.Builder builder = getBuilder("/client/wallpaperOnline/rank/getByName");
		return finalUrl(builder);
	}

	/**
	 * get wallpaper recommend latest detail url
	 */
	public static String wallpaperRecommendLatestDetailUrl(String tabName, int limit, int pageNo) {
		Uri.Builder builder = getBuilder("/client/wallpaperOnline/tab/getByName");
		return finalUrl(builder);
	}

	/**
	 * get purchase-data url.
	 */
	public static String getPurchaseDataUrl(String imei, String purchaseItemType) {
		Uri.Builder builder = getBuilder("/userPoint/check");
		return finalUrl(builder);
	}

	/**
	 * zen purchase url
	 */
	public static String zenPurchaseUrl() {
		Uri.Builder builder = getBuilder("/userBehavior");
		return finalUrl(builder);
	}

	/**
	 * Get theme detail url
	 */
	public static String themeDetailUrl(int themeId) {
		Uri.Builder builder = getBuilder("/client/themeOnlineNew/get");
		return finalUrl(builder);
	}

	/**
	 * Get theme cassification url
	 */
	public static String themeCassificationUrl() {
		Uri.Builder builder = getBuilder("/client/themeOnlineNew/cate/getAll");
		return finalUrl(builder);
	}

	/**
	 * Get theme detail by cassification url
	 */
	public static String themeCassificationDetailUrl(int themeId, int limit, int pageNo) {
		Uri.Builder builder = getBuilder("/client/themeOnlineNew/cate/get");
		return finalUrl(builder);
	}

	/**
	 * get theme ranking detail url
	 */
	public static String themeRankingDetailUrl(int limit, int pageNo) {
		Uri.Builder builder = getBuilder("/client/themeOnlineNew/rank/getByName");
		return finalUrl(builder);
	}

	/**
	 * get theme recommend latest detail url
	 */
	public static String themeRecommendLatestDetailUrl(String tabName, int limit, int pageNo) {
		Uri.Builder builder = getBuilder("/client/themeOnlineNew/tab/getByName");
		return finalUrl(builder);
	}

}
