/*
 * Builds the full URLs for the message-list and message-read-record endpoints by parsing a
 * relative path into a Uri.Builder and passing it to AtApiUtils.finalUrl.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;

public class MessageUrls {
    private static Uri.Builder buildUri(String path) {
        return Uri.parse(path).buildUpon();
    }

    public static String getMsgListUrl() {
        return AtApiUtils.finalUrl(buildUri("/msg/get"));

    }

    public static String getMsgReadRecordUrl() {
        return AtApiUtils.finalUrl(buildUri("/msg/read/record"));

    }
}
