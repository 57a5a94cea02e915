package com.taldalia.avatar.weather.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import base.utils.NetworkUtils;

/** The blurred wallpaper behind the city picker, made by the app's wallpaper blur (NetworkUtils). */
public class WallPaperBlur {

    /** The wallpaper drawn at the screen size. */
    public static Bitmap createWallpaperBitmap(Drawable wallpaper, int width, int height) {
        return NetworkUtils.drawableToBitmap(wallpaper, width, height);
    }

    /**
     * Shows in view a blurred copy of the part of source behind it. The source is kept; a view
     * already showing this source's blur at its place is left as it is, so calling this before
     * each draw blurs only when the view has moved.
     */
    public static void blur(Bitmap source, ImageView view, int width, int height) {
        String place = source.hashCode() + ":" + view.getLeft() + "," + view.getTop();
        if (place.equals(view.getTag())) {
            return;
        }
        view.setTag(place);
        view.setImageBitmap(NetworkUtils.blurBitmap(source.copy(Bitmap.Config.ARGB_8888, false),
                view, width, height));
    }
}
