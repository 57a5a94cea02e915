/*
 * Makes bitmaps for widget-list tiles. A widget provider's preview image is drawn at the size set
 * by setPreviewSize, capped by its cell span. A shortcut maker's icon comes from the launcher's
 * IconCache at its intrinsic size. renderDrawableToBitmap draws both.
 */
package com.taldalia.avatarlauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Draws the previews of the widget list: a widget's preview image (or its icon) scaled into its
 * span, a shortcut's activity icon.
 */
public class WidgetPreviewLoader {
    private final Launcher launcher;
    private int previewWidth;
    private int previewHeight;

    public WidgetPreviewLoader(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * A width or height of 0 or less makes generateWidgetPreview fall back to the span-based size.
     */
    public void setPreviewSize(int width, int height, Object unused) {
        previewWidth = width;
        previewHeight = height;
    }

    /** The widest preview a widget of the span gets: its cells on a page. */
    public int getMaxPreviewWidth(int spanX) {
        return spanX * LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().cellWidthPx;
    }

    public Bitmap getPreview(Object item) {
        if (item instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
            int[] span = Launcher.getSpanForWidget(launcher, info);
            // span[0] and span[1] are passed as spanX and spanY.
            return generateWidgetPreview(info, span[0], span[1], previewWidth, previewHeight, null, null);
        }
        Drawable icon = LauncherApp.getInstance().getIconCache().getIcon(((ResolveInfo) item).activityInfo);
        // The bitmap takes the icon's intrinsic size, so an icon reporting no size (-1) makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        renderDrawableToBitmap(icon, b, Color.TRANSPARENT, 0, 0, b.getWidth(), b.getHeight());
        return b;
    }

    /** The preview image of the provider (else its icon) fitted in maxWidth x maxHeight. */
    public Bitmap generateWidgetPreview(AppWidgetProviderInfo info, int spanX, int spanY, int maxWidth,
            int maxHeight, Bitmap preview, int[] previewSizeOut) {
        Drawable drawable = info.loadPreviewImage(launcher, 0);
        if (drawable == null) {
            drawable = info.loadIcon(launcher, 0);
        }
        // The width is the requested width capped at the span's page width: spanX 2 with 200 px
        // cells caps a 500 px request to 400.
        int w = Math.max(1, Math.min(maxWidth > 0 ? maxWidth : getMaxPreviewWidth(spanX), getMaxPreviewWidth(spanX)));
        // Without a set height, the height follows the span's aspect: width 400 with a 2 x 3 span
        // gives 600.
        int h = Math.max(1, maxHeight > 0 ? maxHeight : w * spanY / Math.max(1, spanX));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        renderDrawableToBitmap(drawable, b, Color.TRANSPARENT, 0, 0, w, h);
        // Only the width is written to previewSizeOut.
        if (previewSizeOut != null) {
            previewSizeOut[0] = w;
        }
        return b;
    }

    public static void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int color, int x, int y, int w, int h) {
        Canvas c = new Canvas(bitmap);
        c.drawColor(color);
        if (d != null) {
            d.setBounds(x, y, x + w, y + h);
            d.draw(c);
        }
        // Detaching the bitmap from the canvas ends drawing into it.
        c.setBitmap(null);
    }
}
