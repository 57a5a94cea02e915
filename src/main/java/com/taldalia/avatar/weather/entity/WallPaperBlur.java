package com.taldalia.avatar.weather.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The blurred wallpaper behind the city picker. */
public class WallPaperBlur {

    /** Scale-down of the blurred copy: a small bitmap blurred with a small radius. */
    private static final float SCALE = 45f;
    private static final int RADIUS = 2;

    /** The wallpaper drawn at the screen size. */
    public static Bitmap createWallpaperBitmap(Drawable wallpaper, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(canvas);
        return bitmap;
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
        Bitmap overlay = Bitmap.createBitmap(Math.max(1, (int) (width / SCALE)),
                Math.max(1, (int) (height / SCALE)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / SCALE, -view.getTop() / SCALE);
        canvas.scale(1 / SCALE, 1 / SCALE);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        view.setImageBitmap(FastBlur.doBlur(overlay, RADIUS, true));
    }
}
