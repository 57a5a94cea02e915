/*
 * Builds full URLs for user account, config and evaluation endpoints. Each method parses a fixed
 * relative path into a Uri.Builder and passes it to AtApiUtils.finalUrl, adding no query
 * parameters.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;

public class UserUrls {
    public static final String PARAM_FILTER = "filter";
    public static final String PARAM_FOR = "for";

    private static Uri.Builder defaultBuilder() {
        return buildUri(null);
    }

    private static Uri.Builder buildUri(String path) {
        // A null path falls back to /client/user, which is what defaultBuilder yields.
        return Uri.parse((path != null) ? path : "/client/user").buildUpon();
    }

    public static String getLoginUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/login"));
    }

    public static String getLogoutUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/logout"));
    }

    public static String getRegUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/reg"));
    }

    public static String getHeadImgUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/headImg"));
    }

    public static String getDetailUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/detail"));
    }

    public static String getUpdateUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/update"));
    }

    public static String getResetPasswordUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/resetPassword"));
    }

    public static String getAuthCheckUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/auth/chk"));
    }

    /**
     * Same auth check as getAuthCheckUrl, but under the /client/v2 prefix.
     */
    public static String getAuthCheckV2Url() {
        return AtApiUtils.finalUrl(buildUri("/client/v2/user/auth/chk"));
    }

    public static String getUpdatePasswordUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/user/updatePassword"));
    }

    /**
     * The config and evaluation paths sit under /client rather than /client/user, but they are
     * built the same way.
     */
    public static String getConfigUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/cnf/get"));
    }

    public static String getEvalDetailUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/eval/detail"));
    }

    public static String getEvalUploadImgUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/eval/upImg"));
    }

    public static String getEvalSaveUrl() {
        return AtApiUtils.finalUrl(buildUri("/client/eval/save"));
    }
}
