/*
 * Builds absolute endpoint URLs for the app folder API. Each public getter parses one fixed
 * relative path into a Uri.Builder and passes it, together with ApiConfig.host, to
 * AtApiUtils.finalUrl, which produces the returned string.
 */
package com.taldalia.avatar.launcher;

import android.net.Uri;

import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.AtApiUtils;

public class AppFolderUrls {
    private static final String byPackagePath = "/client/appFolder/getByPackage";
    private static final String webAppPath = "/client/appFolder/getWebApp";
    private static final String appPath = "/client/appFolder/getApp";

    /**
     * Only the path is parsed here; buildFinalUrl supplies the host afterwards.
     */
    private static Uri.Builder buildUri(String Path) {
        return Uri.parse(Path).buildUpon();
    }

    private static String buildFinalUrl(Uri.Builder builder) {
        return AtApiUtils.finalUrl(ApiConfig.host, builder);
    }

    public static String getByPackageUrl() {
        return buildFinalUrl(buildUri(byPackagePath));
    }

    public static String getWebAppUrl() {
        return buildFinalUrl(buildUri(webAppPath));
    }

    public static String getAppUrl() {
        return buildFinalUrl(buildUri(appPath));
    }
}
