/*
 * Extends `NetworkImageView` so that network fetches can be switched off. While load mode is off,
 * only a null URL or an image already in the loader's cache goes through. Any other URL is
 * remembered with its loader and the image is cleared. Turning load mode back on replays the
 * remembered request if it was never shown.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class AppNetworkImageView extends NetworkImageView {

    private String imageUrl;
    private ImageLoader imageLoader;

    private boolean imgLoadMode = true;
    private boolean imageShown = true;

    public AppNetworkImageView(Context context) {
        super(context);
    }

    public AppNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: with the mode off, uncached URL A only clears the view and sets `imageShown` false;
     * a later `setImgLoadMode(true)` then loads A.
     */
    public void setImgLoadMode(boolean loadMode) {
        this.imgLoadMode = loadMode;

        if (this.imgLoadMode && !imageShown) {
            super.setImageUrl(this.imageUrl, this.imageLoader);
            imageShown = true;
        }
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageShown = false;
        // `isCached(url, 0, 0)` checks the cache for the unsized image key. A cache hit is shown
        // even while loading is off, because it needs no network fetch.
        if (imgLoadMode || url == null || imageLoader.isCached(url, 0, 0)) {
            super.setImageUrl(url, imageLoader);
            imageShown = true;
        } else if (this.imageUrl == null || !this.imageUrl.equals(url)) {
            super.setImageUrl(null, imageLoader);
        }

        this.imageUrl = url;
        this.imageLoader = imageLoader;
    }
}
