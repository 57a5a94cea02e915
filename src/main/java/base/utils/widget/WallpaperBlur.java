package base.utils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import base.utils.NetworkUtils;

/** The blurred wallpaper behind full-screen panels, cached once per screen size. */
public class WallpaperBlur {

    /** The file the blurred wallpaper for this screen size is cached in. */
    public static String blurCachePath(Context context, int width, int height) {
        return context.getFilesDir().getPath() + "/blur" + width + "-" + height;
    }

    /** The current wallpaper blurred (and cached) for this screen size, or null if that fails. */
    public static Drawable blurDrawable(Context context, Drawable wallpaper, int width, int height) {
        Bitmap blurred = NetworkUtils.getWallpaperBitmap(context, new View(context), width, height);
        return blurred == null ? null : new BitmapDrawable(context.getResources(), blurred);
    }
}
