/*
 * Static helpers shared across the launcher. They map a point between a view and one of its
 * ancestors through scroll, left/top offsets and view matrices, and return the accumulated scale.
 * They decode, scale and center-crop bitmaps into squares, build a screen-sized solid bitmap, crop
 * wallpapers to the screen aspect, and produce downsampled blurred bitmaps. The bitmap helpers all
 * go through scaleBitmapToMinSide and cropBitmapToSquare, whose recycle flag decides whether the
 * input bitmap is recycled, so callers must not reuse an input handed to a recycling path. The
 * remaining helpers run Runnables on AsyncTask executors, check whether an Intent resolves, and
 * open config files from a system directory with an asset fallback.
 */
package com.taldalia.avatarlauncher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.taldalia.avatar.weather.entity.FastBlur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Various utilities shared amongst the AvatarLauncher's classes.
 */
public final class Utilities {
    private static final String TAG = "Utilities";
    /**
     * Absolute device directory checked first by openConfigStream; a file found here takes
     * precedence over the packaged asset.
     */
    private static final String SYSTEM_RES_DIR = "/system/etc/AvatarLauncherRes/";
    /**
     * Asset subfolder used when the system file is missing or cannot be opened.
     */
    private static final String DEFAULT_ASSET_DIR = "default/";

    /**
     * Given a coordinate relative to the descendant, find the coordinate in a parent view's
     * coordinates and return
     * the descendant's scale to its ancestor view.
     * @param descendant  The descendant to which the passed coordinate is relative.
     * @param ancestor    The ancestor view to whose coordinates we are trying to transform.
     * @param coord       The coordinate that we want mapped.
     * @param checkScroll True indicates that the descendant's own scroll is also subtracted.
     */
    public static float getRelativePositionWithScale(
            View descendant, View ancestor, int[] coord, boolean checkScroll) {
        float[] mappedViewPoint = new float[]{coord[0], coord[1]};
        // The walk goes from the descendant up through getParent. If the ancestor is never
        // reached, the loop stops at null and the ancestor is still appended.
        View descendantView = descendant;

        //list of parents, from descendant to ancestor.
        List<View> parentChain = new ArrayList<View>();

        // first list the parents up what we are going to 'ancestor'
        while (descendantView != ancestor && descendantView != null) {
            parentChain.add(descendantView);
            descendantView = (View) descendantView.getParent();
        }
        // we insert the final ancestor (a duplicate is not added to the list)
        parentChain.add(ancestor);

        int N = parentChain.size(); //total size
        float scale = 1.0f;

        int i;
        // Each step maps the point from a child's local space into its parent's space: subtract
        // the view's scroll, apply its transform matrix, then add its left/top. Because the
        // ancestor is in the chain, its own scroll, matrix and offset are applied too.
        for (i = 0; i < N; i++) {
            View parentView = parentChain.get(i);
            //don't add the scrolling for descendant view...
            if (parentView != descendant || checkScroll) {
                mappedViewPoint[0] -= parentView.getScrollX();
                mappedViewPoint[1] -= parentView.getScrollY();
            }
            // do the required transformations
            parentView.getMatrix().mapPoints(mappedViewPoint);
            mappedViewPoint[0] += parentView.getLeft();
            mappedViewPoint[1] += parentView.getTop();

            // Only scaleX is multiplied in, so a view scaled 2x inside a parent scaled 0.5x gives
            // 1.0.
            scale *= parentView.getScaleX();
        }

        // The mapped position is written back into coord in place, rounded to the nearest pixel.
        coord[0] = Math.round(mappedViewPoint[0]);
        coord[1] = Math.round(mappedViewPoint[1]);

        return scale;
    }

    /**
     * This is used to inversely map a coordinate from the ancestor's coordinates to the local
     * coordinates of the descendant.
     * @param descendant The descendant to which the passed coordinate is relative.
     * @param ancestor   The ancestor view to whose coordinates we are trying to transform.
     * @param coord      The coordinate that we want mapped.
     * @return The factor by which this descendant is scaled relative to this ancestor.
     */
    public static float getAncestorRelativePosition(
            View descendant, View ancestor, int[] coord) {
        float[] mappedViewPoint = new float[]{coord[0], coord[1]};
        View descendantView = descendant;

        //list of parents, from descendant to ancestor.
        List<View> parentChain = new ArrayList<View>();

        // first list the parents up what we are going to 'ancestor'
        while (descendantView != ancestor) {
            parentChain.add(descendantView);
            descendantView = (View) descendantView.getParent();
        }
        // we insert the final ancestor (a duplicate is not added to the list)
        parentChain.add(ancestor);

        int N = parentChain.size();
        float scale = 1.0f;
        Matrix tmpM = new Matrix();
        //step backwards down this chain (that way we can seamlessly add up the scroll)
        for (int i = N - 1; i >= 0; i--) {
            View parentView = parentChain.get(i);
            View parentViewNext = (i > 0) ? parentChain.get(i - 1) : null;
            mappedViewPoint[0] += parentView.getScrollX();
            mappedViewPoint[1] += parentView.getScrollY();
            // do the required transformations
            if (parentViewNext != null) {
                mappedViewPoint[0] -= parentViewNext.getLeft();
                mappedViewPoint[1] -= parentViewNext.getTop();
                // get the inverse of it's matrix
                parentViewNext.getMatrix().invert(tmpM);
                // apply the matrix
                tmpM.mapPoints(mappedViewPoint);
                // grab the scale
                scale *= parentViewNext.getScaleX();
            }
        }

        coord[0] = Math.round(mappedViewPoint[0]);
        coord[1] = Math.round(mappedViewPoint[1]);

        return scale;
    }

    /**
     * Scaling is called with recycle=true, so the caller's bitmap is kept. If no scaling was
     * needed, cropping also keeps it; otherwise the intermediate scaled copy is recycled after
     * cropping.
     */
    public static Bitmap createSquareBitmap(Bitmap bitmap, int width) {
        Bitmap bitmap1 = scaleBitmapToMinSide(bitmap, width, true);
        return cropBitmapToSquare(bitmap1, bitmap1 == bitmap);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    /**
     * Decodes the bytes, then scales so the shorter side equals width, recycling the full-size
     * decode when a new bitmap was created. It returns null for null data or an undecodable image.
     */
    public static Bitmap decodeScaledBitmap(byte[] data, int width) {
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return scaleBitmapToMinSide(bitmap, width, false);
        }
        return null;
    }

    /**
     * Decodes in two passes. The first reads only the dimensions, so it picks a power-of-two
     * sample size that keeps the decoded width at least width. For example, 1000 px wide with
     * width 300 gives 1000/300=3, so sample size 2 and about 500 px decoded. That result is then
     * scaled and center-cropped to a width-by-width square. It returns null on an IO error or a
     * failed decode.
     */
    public static Bitmap loadAssetBitmap(AssetManager am, String filePath, int width) {
        Bitmap bmResult = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds-only pass consumes it.
            InputStream boundsIn = am.open(filePath);
            BitmapFactory.decodeStream(boundsIn, null, opts);
            boundsIn.close();
            int bmpWidth = opts.outWidth;
            int bmpHeight = opts.outHeight;
            Log.d(TAG, "bitmap origin size:w " + bmpWidth + ":h " + bmpHeight);
            Log.d(TAG, "bitmap target size:w " + width + ":h " + width * bmpHeight / bmpWidth);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = computeSampleSize(bmpWidth / width);
            Log.d(TAG, "options.inSampleSize: " + opts.inSampleSize);
            InputStream decodeIn = am.open(filePath);
            bmResult = BitmapFactory.decodeStream(decodeIn, null, opts);
            decodeIn.close();
            if (bmResult != null) {
                Log.d(TAG, "bitmap Sampled size:w " + bmResult.getWidth() + ":h " + bmResult.getHeight());
                bmResult = createSquareBitmapAndRecycle(bmResult, width);
                Log.d(TAG, "bitmap scaled size:w " + bmResult.getWidth() + ":h " + bmResult.getHeight());
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        return bmResult;
    }

    /**
     * Same two-pass decode as loadAssetBitmap, but it reads from a filesystem path instead of the
     * asset manager.
     */
    public static Bitmap loadFileBitmap(String filePath, int width) {
        Bitmap bmResult = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream boundsIn = new FileInputStream(filePath);
            BitmapFactory.decodeStream(boundsIn, null, opts);
            boundsIn.close();
            int bmpWidth = opts.outWidth;
            int bmpHeight = opts.outHeight;
            Log.d(TAG, "bitmap origin size:w " + bmpWidth + ":h " + bmpHeight);
            Log.d(TAG, "bitmap target size:w " + width + ":h " + width * bmpHeight / bmpWidth);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = computeSampleSize(bmpWidth / width);
            Log.d(TAG, "options.inSampleSize: " + opts.inSampleSize);
            InputStream decodeIn = new FileInputStream(filePath);
            bmResult = BitmapFactory.decodeStream(decodeIn, null, opts);
            decodeIn.close();
            if (bmResult != null) {
                Log.d(TAG, "bitmap Sampled size:w " + bmResult.getWidth() + ":h " + bmResult.getHeight());
                bmResult = createSquareBitmapAndRecycle(bmResult, width);
                Log.d(TAG, "bitmap scaled size:w " + bmResult.getWidth() + ":h " + bmResult.getHeight());
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        return bmResult;
    }

    /**
     * Both steps run with recycle=false, so the input and any intermediate bitmap are recycled
     * whenever a new one is produced. Only the returned bitmap stays usable.
     */
    public static Bitmap createSquareBitmapAndRecycle(Bitmap bitmap, int width) {
        Bitmap bitmap1 = scaleBitmapToMinSide(bitmap, width, false);
        return cropBitmapToSquare(bitmap1, false);
    }

    /**
     * Returns the largest power of two not above sampleSize, and 1 for values of 1 or less. For
     * example, 5 has 29 leading zeros, so n=31-29=2 and the result is 4.
     */
    private static int computeSampleSize(int sampleSize) {
        int n = 1;
        if (sampleSize <= 1) {
            n = 0;
        } else {
            n = 31 - Integer.numberOfLeadingZeros(sampleSize);
        }

        int nSampleSize = 1;
        for (int i = 0; i < n; i++) {
            nSampleSize *= 2;
        }

        return nSampleSize;
    }

    /**
     * Scales uniformly so min(width, height) becomes width. For example, a 400x300 bitmap with
     * width 150 uses factor 0.5 and becomes 200x150. It returns the input unchanged when the
     * shorter side already matches. Note the inverted flag: recycle=false recycles the source once
     * a distinct bitmap was made, and true keeps it.
     */
    private static Bitmap scaleBitmapToMinSide(Bitmap bitmap, int width, boolean recycle) {
        Bitmap bitmapResult;

        if (bitmap == null) {
            bitmapResult = null;
        } else {
            int minSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (minSide == width) {
                bitmapResult = bitmap;
            } else {
                float factor = ((float) width) / minSide;
                Matrix m = new Matrix();
                m.postScale(factor, factor);
                bitmapResult = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                if (bitmapResult != bitmap) {
                    if (!recycle) {
                        bitmap.recycle();
                    }
                }
            }
        }
        return bitmapResult;
    }

    /**
     * Crops the centered square of the shorter side. For example, 400x300 gives x=(400-300)/2=50,
     * y=0, size=300. The recycle flag has the same inverted meaning as in scaleBitmapToMinSide.
     */
    private static Bitmap cropBitmapToSquare(Bitmap bitmap, boolean recycle) {
        Bitmap bitmapResult;

        if (bitmap == null) {
            bitmapResult = null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w == h) {
                bitmapResult = bitmap;
            } else {
                int x = h > w ? 0 : (w - h) / 2;
                int y = h > w ? (h - w) / 2 : 0;
                int size = h > w ? w : h;
                bitmapResult = Bitmap.createBitmap(bitmap, x, y, size, size);
                if (bitmapResult != bitmap) {
                    if (!recycle) {
                        bitmap.recycle();
                    }
                }
            }
        }

        return bitmapResult;
    }

    public static Bitmap createScreenBitmap(Context context, int color) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            // ORing with Color.BLACK forces the alpha byte to 0xFF, so the fill is always opaque,
            // whatever alpha color carries.
            bitmap.eraseColor(Color.BLACK | color);
        }

        return bitmap;
    }

    public static Bitmap clipWallpaper2(Context context, Bitmap wallpaper) {
        Bitmap resultBitmap = null;
        if (wallpaper == null || wallpaper.isRecycled()) {
            return resultBitmap;
        }

        Log.d(TAG, "clipWallpaper() the bitmap isRecycled:" + wallpaper.isRecycled());
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes the system bar areas, so the crop matches the full physical screen
        // aspect.
        wm.getDefaultDisplay().getRealSize(size);
        float screenScale = size.y / (float) size.x;
        int bmWidth = wallpaper.getWidth();
        int bmHeight = wallpaper.getHeight();
        float ratio = bmHeight / (float) bmWidth;
        // Aspect ratios within 0.01 are treated as equal. Only then is the wallpaper scaled, to
        // screen width; the cropping branches keep the original resolution.
        if (Math.abs(screenScale - ratio) < 0.01) {
            Log.d(TAG, "clipWallpaper() the bitmap need not clip.");
            resultBitmap = scaleBitmapToMinSide(wallpaper, size.x, false);
            return resultBitmap;
        }
        // A taller screen trims the wallpaper's sides, otherwise its top and bottom, keeping the
        // center. For example, a 1080x1920 screen (1.777) and a 2160x1920 wallpaper (0.888) give
        // newWidth=1080 taken from x=540.
        if (screenScale > ratio) {
            int newWidth = (int) (bmHeight / screenScale);
            resultBitmap = Bitmap.createBitmap(wallpaper,
                    (bmWidth - newWidth) / 2, 0, newWidth, bmHeight);
        } else {
            int newHeight = (int) (bmWidth * screenScale);
            resultBitmap = Bitmap.createBitmap(wallpaper,
                    0, (bmHeight - newHeight) / 2, bmWidth, newHeight);
        }
        if (resultBitmap != null) {
            if (wallpaper != resultBitmap) {
                // The source wallpaper is recycled once a separate cropped bitmap exists, so
                // callers must not use it after this call.
                wallpaper.recycle();
            }
        }
        return resultBitmap;
    }

    /**
     * downsamples bitmap
     * @param bitmap original bitmap
     * @param scale  sampling factor
     * @return downsampled bitmap after BitmapEffects.apply
     */
    public static Bitmap downsampleBitmap(Bitmap bitmap, float scale, int dpi) {
        // The destination is the source size divided by scale and truncated, so scale 4 turns
        // 1080x1920 into 270x480. The canvas scale then draws the full source into it, and the
        // filter flag smooths the shrink before the result and dpi go to FastBlur.doBlur.
        Bitmap dstBitmap = Bitmap.createBitmap(
                (int) (bitmap.getWidth() / scale),
                (int) (bitmap.getHeight() / scale),
                bitmap.getConfig());
        Canvas cvs = new Canvas(dstBitmap);
        cvs.translate(0, 0);
        cvs.scale(1 / scale, 1 / scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        cvs.drawBitmap(bitmap, 0, 0, paint);
        return FastBlur.doBlur(dstBitmap, dpi, true);
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        byte[] data = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
        }

        return data;
    }

    public static boolean isExternalStorageMounted() {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static AsyncTask<Void, Void, Void> runInThreadPool(final Runnable task) {
        // From API 11 the thread-pool executor lets tasks run concurrently, whereas runSerially
        // uses the serial executor to run its tasks one at a time in submission order.
        if (Build.VERSION.SDK_INT >= 11) {
            return new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.run();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            return new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.run();
                    return null;
                }

            }.execute();
        }

    }

    public static AsyncTask<Void, Void, Void> runSerially(final Runnable task) {
        if (Build.VERSION.SDK_INT >= 11) {
            return new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.run();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            return new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    task.run();
                    return null;
                }

            }.execute();
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // True when at least one activity matches the intent.
        return list != null && list.size() > 0;
    }

    /**
     * Returns an open stream from the system directory if that file exists and opens, otherwise
     * from the default assets folder, and null if both fail. The caller owns the stream and must
     * close it.
     */
    public static InputStream openConfigStream(Context context, String fileName) {
        InputStream is = null;
        String filePath = SYSTEM_RES_DIR + fileName;
        File cfgfile = new File(filePath);
        if (cfgfile.exists()) {
            Log.d(TAG, fileName + " read from system :" + filePath);
            try {
                is = new FileInputStream(filePath);
            } catch (Exception e) {
                Log.e(TAG, "loadCfgFile from system Exception:" + e);
            }
        }
        if (is == null) {
            filePath = DEFAULT_ASSET_DIR + fileName;
            try {
                Log.d(TAG, fileName + " read from app assets :" + filePath);
                is = context.getAssets().open(filePath);
            } catch (Exception e) {
                Log.e(TAG, "loadCfgFile from default assets Exception:" + e);
            }
        }

        return is;
    }
}
