/*
 * Builds album-service URLs. Each getter parses a relative path into a Uri.Builder and hands it to
 * AtApiUtils.finalUrl, or to newFinalUrl for the two subscription endpoints, which produces the
 * returned string. The path literals repeat those in ApiConfig.AlbumPaths and AlbumSubscribePaths,
 * so changing one set does not change the other.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;

import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.CategoryCard;

import java.util.List;

public class AlbumUrls {
    /**
     * Parsing a bare path gives a relative Uri with no scheme or host of its own.
     */
    private static Uri.Builder parseBuilder(String url) {
        return Uri.parse(url).buildUpon();
    }

    public static String getAlbumUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album"));
    }

    public static String getAlbumUrlForKey(String keyword) {
        return AtApiUtils.finalUrl(parseBuilder("/album"));
    }

    public static String getAlbumListUrlForKey(String keyword) {
        return AtApiUtils.finalUrl(parseBuilder("/album/list"));
    }

    public static String getAlbumDeleteUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album/delete"));
    }

    public static String getAlbumListUrlForItems(List<String> items) {
        return AtApiUtils.finalUrl(parseBuilder("/album/list"));
    }

    public static String getAlbumListDeleteUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album/list/delete"));
    }

    public static String getAlbumFlowUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album/flow"));
    }

    public static String getAlbumItemsUrl(String albumId, AtItem... items) {
        return AtApiUtils.finalUrl(parseBuilder("/album/items").appendQueryParameter("", albumId));
    }

    /**
     * Adds the album id parameter first, then one item parameter per element in argument order,
     * repeating the key. For items a and b the query ends with item=a&item=b; with no elements
     * only the album id parameter is present. Uri.Builder percent-encodes each value.
     */
    public static String getAlbumItemsUrlWithItems(String albumId, String... items) {
        Uri.Builder builder = parseBuilder("/album/items").appendQueryParameter("", albumId);
        int length = items.length;
        for (int i = 0; i < length; i++) {
            builder.appendQueryParameter("item", items[i]);
        }
        return AtApiUtils.finalUrl(builder);
    }

    public static String getAlbumItemsDeleteUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album/items/delete"));
    }

    public static String getAlbumListUrlDefault() {
        return AtApiUtils.finalUrl(parseBuilder("/album/list"));
    }

    public static String getAlbumItemsUrlForKey(String keyword) {
        return AtApiUtils.finalUrl(parseBuilder("/album/items"));
    }

    public static String getAlbumSubjectUrl(String keyword) {
        return AtApiUtils.finalUrl(parseBuilder("/album/subject"));
    }

    public static String getAlbumListUrlSimple() {
        return AtApiUtils.finalUrl(parseBuilder("/album/list"));
    }

    public static String getAlbumCategoryItemUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/category/list/album/item"));
    }

    public static String getAlbumCardListUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album/card/list"));
    }

    public static String getAlbumCardUrl(CategoryCard card) {
        return AtApiUtils.finalUrl(parseBuilder("/album/card"));
    }

    public static String getAlbumUpdateUrl() {
        return AtApiUtils.finalUrl(parseBuilder("/album/update"));
    }

    public static String getAlbumSubscribeSaveUrl() {
        // Unlike every other getter here, the two subscription URLs are finished by newFinalUrl
        // rather than finalUrl.
        return AtApiUtils.newFinalUrl(parseBuilder("/albumSubscribe/save"));
    }

    public static String getAlbumSubscribeUrl() {
        return AtApiUtils.newFinalUrl(parseBuilder("/albumSubscribe"));
    }
}
