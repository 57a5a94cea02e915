package base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Bitmap shaping and saving. */
public class BitmapUtils {
    /** Longest side of a picture taken for an icon. */
    private static final int MAX_ICON_SIZE = 192;

    /** A copy of bitmap with all four corners rounded by radius pixels. */
    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        return round(bitmap, radius, 15, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        return toRoundCorner(bitmap, radius);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        return toRoundCorner(bitmap, radius);
    }

    /**
     * A copy of bitmap with the corners named in corners rounded by radius pixels: 1 top left,
     * 2 top right, 4 bottom right, 8 bottom left (3 = the top two); antiAlias smooths the edges.
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int radius, boolean antiAlias, int corners) {
        return round(bitmap, radius, corners, antiAlias);
    }

    private static Bitmap round(Bitmap bitmap, float radius, int corners, boolean antiAlias) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // Square off the corners that stay sharp.
        float r = Math.min(radius, Math.min(w, h) / 2f);
        if ((corners & 1) == 0) canvas.drawRect(0, 0, r, r, paint);
        if ((corners & 2) == 0) canvas.drawRect(w - r, 0, w, r, paint);
        if ((corners & 4) == 0) canvas.drawRect(w - r, h - r, w, h, paint);
        if ((corners & 8) == 0) canvas.drawRect(0, h - r, r, h, paint);
        return out;
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable, int width, int height) {
        return NetworkUtils.drawableToBitmap(drawable, width, height);
    }

    /** Saves bitmap as a PNG named name in the app's files folder; its path, or null on failure. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        return NetworkUtils.saveBitmap(context, name, bitmap)
                ? context.getFilesDir().getPath() + "/" + name : null;
    }

    /** bitmap scaled down so its longer side is at most an icon's size; smaller ones as they are. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_ICON_SIZE) {
            return bitmap;
        }
        float scale = (float) MAX_ICON_SIZE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
