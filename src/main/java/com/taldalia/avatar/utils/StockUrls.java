/*
 * Builds the stock URL through AtApiUtils.newFinalUrl and the stock-more URL through
 * AtApiUtils.finalUrl, each from a relative path parsed into a Uri.Builder.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;

public class StockUrls {
    private static Uri.Builder buildUri(String path) {
        return Uri.parse(path).buildUpon();
    }

    public static String getStockUrl() {
        return AtApiUtils.newFinalUrl(buildUri("/stock"));
    }
    public static String getStockMoreUrl() {
        return AtApiUtils.finalUrl(buildUri("/stock/more"));
    }
}
