/*
 * Turns drawables into bitmaps; scales, blurs, crops and rounds bitmaps; wraps a bitmap as a
 * bounded FilteredBitmapDrawable; puts the app name into a string resource; and checks whether an
 * app is a system app. Every method is static and keeps no state. createIconBitmap picks a square
 * edge and passes it to drawableToBitmap. cropRoundedBitmap and makeRoundedBitmap both draw
 * through the private rounded helper.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;

/**
 * Bitmap and app helpers of the launcher.
 */
public class LauncherUtilities {

    /** The drawable drawn into an icon-sized bitmap (the device profile's icon size). */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        // When LauncherApp.getInstance() is null, the edge comes from the app_icon_size dimension
        // resource instead of the device profile. Either way, one value serves as both width and
        // height.
        int size = LauncherApp.getInstance() != null
                ? LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx
                : context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        return drawableToBitmap(icon, size, size);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Returns null instead of drawing when there is no drawable or a size is zero or negative,
        // so callers must handle a null bitmap.
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds stretch the drawable over the whole bitmap, whatever its intrinsic aspect
        // ratio.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Math.max(1, ...) keeps zero or negative sizes away from createScaledBitmap, e.g. a 0 x
        // 40 request yields a 1 x 40 bitmap. The last argument turns on bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** A box blur of radius 1 over each pixel's neighbours (applied to a small, downscaled bitmap). */
    public static Bitmap blurBitmap(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        // Neighbours outside the bitmap are skipped, not padded, so edge pixels
                        // average fewer samples: a corner uses n = 4, an edge 6, an inner pixel 9.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int c = in[yy * w + xx];
                        // The unsigned shift >>> 24 takes alpha as 0..255 without sign extension;
                        // the other channels mask off the bits above their byte.
                        a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                        n++;
                    }
                }
                // Each channel is the mean rounded down, e.g. red values 10, 20, 30 and 40 at a
                // corner give 100 / 4 = 25. n is at least 1 because the pixel itself is always in
                // range.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** The part (x, y, width, height) of the bitmap with rounded corners of the given radius. */
    public static Bitmap cropRoundedBitmap(Bitmap src, int x, int y, int width, int height, int radius) {
        // The part is clipped at the source's right and bottom edges: with a 100-wide source, x 80
        // and width 50 give a 20-wide part. x and y must lie inside the source.
        Bitmap part = Bitmap.createBitmap(src, x, y, Math.min(width, src.getWidth() - x), Math.min(height, src.getHeight() - y));
        return rounded(part, radius);
    }

    /** The bitmap with rounded corners; the source is recycled when asked. */
    public static Bitmap makeRoundedBitmap(Bitmap src, int radius, boolean recycleSource) {
        Bitmap result = rounded(src, radius);
        // rounded always draws into a new bitmap, so with recycleSource the source is recycled and
        // the caller must not use it afterwards.
        if (recycleSource && result != src) {
            src.recycle();
        }
        return result;
    }

    private static Bitmap rounded(Bitmap src, int radius) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP shaders paint the source pixel for pixel into the same-size rectangle. The
        // anti-aliased round rect leaves the corners outside the radius transparent on the
        // ARGB_8888 result.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return result;
    }

    public static FilteredBitmapDrawable toFilteredDrawable(Bitmap bitmap) {
        FilteredBitmapDrawable d = new FilteredBitmapDrawable(bitmap);
        // The bounds equal the bitmap's pixel size, so the drawable draws at 1:1 without a further
        // setBounds.
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return d;
    }

    /** The string resource with the app's name put in. */
    public static CharSequence formatAppLabel(Context context, int resId) {
        // app_name is passed as the format argument, so the resource's placeholder receives the
        // app's name.
        return context.getString(resId, context.getString(R.string.app_name));
    }

    /** The multi-app switch (the drop targets and settings ask it). */
    public static boolean isDisabledFeature() {
        return MultiAppUtils.isDisabledFeature();
    }

    /** Whether the activity the intent starts belongs to a system app. */
    public static boolean isSystemAppIntent(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // Flags 0 resolves the best-matching activity. An intent that resolves to nothing, or to
        // no activity, counts as not a system app.
        return info != null && info.activityInfo != null
                && (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemPackage(PackageManager pm, String packageName) {
        try {
            return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not a system app.
            return false;
        }
    }
}
