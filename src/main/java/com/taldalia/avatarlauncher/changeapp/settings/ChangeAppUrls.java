/*
 * Builds the package-list and package-items endpoint URLs by parsing a relative path under one
 * base path into a Uri builder and handing it to AtApiUtils.newFinalUrl, which produces the final
 * string. Neither method adds query parameters itself.
 */
package com.taldalia.avatarlauncher.changeapp.settings;

import android.net.Uri;

import com.taldalia.avatar.utils.AtApiUtils;

public class ChangeAppUrls {
    // 获取所有类型的Id列表
    public static String getPkgsUrl() {
        Uri.Builder builder = toUriBuilder(UrlPaths.PKGS_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    // 获取指定类型Id下的所有items
    public static String getItemsUrl() {
        Uri.Builder builder = toUriBuilder(UrlPaths.ITEMS_PATH);
        return AtApiUtils.newFinalUrl(builder);
    }

    private static Uri.Builder toUriBuilder(String path) {
        return Uri.parse(path).buildUpon();
    }

    public static class UrlPaths {
        public static final String BASE_PATH = "/client/fs_app_icon";
        public static final String PKGS_PATH = BASE_PATH + "/pkgs";
        public static final String ITEMS_PATH = BASE_PATH + "/items";
    }
}
