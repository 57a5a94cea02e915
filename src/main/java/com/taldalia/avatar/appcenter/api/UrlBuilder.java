/*
 * Wraps the inherited AtApiUtils.finalUrl so a Uri.Builder becomes the final request URL string.
 */
package com.taldalia.avatar.appcenter.api;

import android.net.Uri;

import com.taldalia.avatar.utils.AtApiUtils;

/**
 * 服务器URL构建
 */
public class UrlBuilder extends AtApiUtils {

    public static String buildUrl(Uri.Builder builder){
        return AtApiUtils.finalUrl(builder);
    }

}
