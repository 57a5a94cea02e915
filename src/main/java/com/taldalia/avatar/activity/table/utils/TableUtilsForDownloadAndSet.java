/*
 * Sets the device wallpaper from a file path, content Uri, drawable resource or input stream,
 * scaling each image so its height matches a requested height. It also prepares downloads and
 * report payloads for online themes and wallpapers. The public setWallpaper picks one private
 * overload by a type code, and the overloads that scale hand the final bitmap write to a new
 * thread. Download requests first pass a network check; themes that are not free then go through a
 * reflective user check instead of downloading directly. Report payloads are JSON envelopes
 * holding one record built from device, user and location data.
 */
package com.taldalia.avatar.activity.table.utils;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import base.common.download.d.DownloadInfo;
import base.common.download.e.DownloadUtils;
import base.common.download.services.DownloadService;
import base.utils.HashUtils;
import base.utils.NetworkUtils;
import base.utils.location.LocationManager;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.models.ThemeOnlineNew;
import com.taldalia.avatar.activity.table.models.WallpaperOnline;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableUtilsForDownloadAndSet {
    /**
     * Type codes for setWallpaper(Context, int, Object, int); each fixes the runtime class the
     * object argument is cast to: String, Uri, Integer and InputStream in that order.
     */
    public static final int WALLPAPER_TYPE_PATH = 0;
    public static final int WALLPAPER_TYPE_URI = 1;
    public static final int WALLPAPER_TYPE_RES = 2;
    public static final int WALLPAPER_TYPE_STREAM = 3;

    /** The theme whose VIP check was asked last: the check's answer starts the download of its page only. */
    public static ThemeOnlineNew sUserCheckTheme;

    /**
     * 设置壁纸
     *
     * @param type   壁纸类型
     * @param object 数据源
     * @param height 壁纸高度
     */
    public static synchronized void setWallpaper(
            Context context, int type, Object object, int height) {
        // The object must be of the class matching the type, or the cast throws
        // ClassCastException; a null object or an unknown type does nothing. Every overload is
        // static synchronized, so calls from different threads run one at a time on the class
        // lock, but a background write they start can still be running after the lock is released.
        switch (type) {
            case WALLPAPER_TYPE_PATH:
                String pathName = (String) object;
                if (pathName != null) {
                    setWallpaper(context, pathName, height);
                }
                break;
            case WALLPAPER_TYPE_URI:
                Uri uri = (Uri) object;
                if (uri != null) {
                    setWallpaper(context, uri, height);
                }
                break;
            case WALLPAPER_TYPE_RES:
                Integer resId = (Integer) object;
                if (resId != null) {
                    setWallpaper(context, resId, height);
                }
                break;
            case WALLPAPER_TYPE_STREAM:
                InputStream data = (InputStream) object;
                if (data != null) {
                    setWallpaper(context, data, height);
                }
                break;
        }
    }

    /**
     * 设置壁纸
     *
     * @param context     context
     * @param pathName 壁纸路径
     * @param height   壁纸高度
     */
    private static synchronized void setWallpaper(
            Context context, String pathName, int height) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image's dimensions without allocating pixels, so the height can be
            // compared before deciding whether a full decode is needed.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            // An exact height match sends the file's bytes to the wallpaper unchanged; the stream
            // is closed in finally even if setStream throws.
            if (options.outHeight == height) {
                FileInputStream fileStream = new FileInputStream(pathName);
                try {
                    wallpaperManager.setStream(fileStream);
                } finally {
                    closeQuietly(fileStream);
                }
            } else {
                // Both axes use the same factor, so the aspect ratio is kept, e.g. a 1080x1920
                // file with height 2400 gives 1.25 and a 1350x2400 bitmap.
                float scaleH = (float) height / (float) options.outHeight;
                final Matrix matrix = new Matrix();
                matrix.postScale(scaleH, scaleH);
                Bitmap srcBitmap = BitmapFactory.decodeFile(pathName);
                final Bitmap resizeBitmap = Bitmap.createBitmap(
                        srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
                // The wallpaper write runs off the calling thread; its IOException is only
                // printed, and this method returns before the write finishes.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            wallpaperManager.setBitmap(resizeBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            // Any failure here, such as a missing file or a decode error, is printed and not
            // passed to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 设置壁纸
     *
     * @param context    context
     * @param resourceId 壁纸资源id
     * @param height     壁纸高度
     */
    private static synchronized void setWallpaper(
            Context context, int resourceId, int height) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // Unlike the path overload, the whole resource is decoded just to learn its height; a null
        // bitmap means nothing is set.
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (srcBitmap != null) {
            if (srcBitmap.getHeight() == height) {
                try {
                    // At the target height the resource id is passed straight to the wallpaper
                    // manager instead of the decoded bitmap.
                    wallpaperManager.setResource(resourceId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Same proportional scaling as for paths; this overload has no outer try, so a
                // runtime failure while scaling propagates to the caller.
                float scaleH = (float) height / (float) srcBitmap.getHeight();
                final Matrix matrix = new Matrix();
                matrix.postScale(scaleH, scaleH);
                final Bitmap resizeBitmap = Bitmap.createBitmap(
                        srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            wallpaperManager.setBitmap(resizeBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 设置壁纸
     *
     * @param context context
     * @param uri     壁纸Uri
     * @param height  壁纸高度
     */
    @SuppressWarnings("deprecation")
    private static synchronized void setWallpaper(
            Context context, Uri uri, int height) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A content stream can be read only once, so the Uri is opened separately for the
            // bounds pass, for the unchanged copy and for the full decode, each closed right after
            // its use.
            InputStream boundsStream = contentResolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }
            if (options.outHeight == height) {
                InputStream setStream = contentResolver.openInputStream(uri);
                try {
                    wallpaperManager.setStream(setStream);
                } finally {
                    closeQuietly(setStream);
                }
            } else {
                float scaleH = (float) height / (float) options.outHeight;
                final Matrix matrix = new Matrix();
                matrix.postScale(scaleH, scaleH);
                InputStream fullStream = contentResolver.openInputStream(uri);
                Bitmap srcBitmap;
                try {
                    srcBitmap = BitmapFactory.decodeStream(fullStream);
                } finally {
                    closeQuietly(fullStream);
                }
                final Bitmap resizeBitmap = Bitmap.createBitmap(
                        srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            wallpaperManager.setBitmap(resizeBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置壁纸
     *
     * @param context     context
     * @param inputStream 壁纸资源的输入流
     * @param height      壁纸高度
     */
    private static synchronized void setWallpaper(
            Context context, InputStream inputStream, int height) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // The stream is read once and not closed here, so the caller keeps ownership of it; a
        // stream that does not decode to a bitmap sets nothing.
        Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream);
        if (srcBitmap != null) {
            // This overload makes no height comparison: the bitmap is always rescaled, with a
            // factor of 1.0 when the heights already match.
            float scaleH = (float) height / (float) srcBitmap.getHeight();
            final Matrix matrix = new Matrix();
            matrix.postScale(scaleH, scaleH);
            final Bitmap resizeBitmap = Bitmap.createBitmap(
                    srcBitmap, 0, 0,
                    srcBitmap.getWidth(), srcBitmap.getHeight(),
                    matrix, true);
            new Thread() {
                @Override
                public void run() {
                    try {
                        wallpaperManager.setBitmap(resizeBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }



    /**
     * Accepts null; a close failure is printed instead of thrown, so the finally blocks that call
     * this never raise their own exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key is the id followed by WTConstant.at_SPLIT_CHAR, e.g. id 42 gives "42@#@"; the
     * filename helpers below hash this key.
     */
    public static String getDownloadKey(WallpaperOnline wallpaperOnline) {
        return wallpaperOnline.getId() + WTConstant.at_SPLIT_CHAR;
    }

    public static String getDownloadKey(ThemeOnlineNew themeOnline) {
        return themeOnline.getId() + WTConstant.at_SPLIT_CHAR;
    }

    /**
     * No network shows a toast and stops; Wi-Fi starts the download at once; any other connection
     * asks first and downloads only when the dialog's click listener fires.
     */
    public static void checkNetworkAndAddToDownloadList4Img(final WallpaperOnline wallpaperOnline, final Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showToast(context, context.getString(R.string.at_no_network));
        } else if (NetworkUtils.isWifi(context)) {
            addDownload4Img(wallpaperOnline, context);
        } else {
            NetworkUtils.showDialog(context,
                    context.getString(R.string.at_friendly_hint),
                    context.getString(R.string.at_download_by_mobile_network),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addDownload4Img(wallpaperOnline, context);
                        }
                    }
            );
        }

    }

    /**
     * 检测下载网络
     *
     * @param context 上下文
     */
    public static void checkNetworkAndAddToDownloadList4Theme(final ThemeOnlineNew themeOnlineNew,
                                                              final Context context, final boolean isVipTheme) {
        // Same three-way network check as for wallpapers, with isVipTheme passed through unchanged
        // to addDownload4Theme.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showToast(context, context.getString(R.string.at_no_network));
        } else if (NetworkUtils.isWifi(context)) {
            addDownload4Theme(themeOnlineNew, context, isVipTheme);
        } else {
            NetworkUtils.showDialog(context,
                    context.getString(R.string.at_friendly_hint),
                    context.getString(R.string.at_download_by_mobile_network),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addDownload4Theme(themeOnlineNew, context, isVipTheme);
                        }
                    }
            );
        }
    }

    /**
     * 添加到下载列表
     *
     * @param themeOnlineNew 主题在线信息
     * @param context    上下文
     */
    public static void addDownload4Theme(ThemeOnlineNew themeOnlineNew, Context context, final boolean isVipTheme) {
        // A theme that is not free is stored in sUserCheckTheme before the reflective check runs,
        // so the field is already set when the check answers; a null or free theme goes to
        // DownloadUtils.startDownload directly.
        if (themeOnlineNew != null && !themeOnlineNew.isFree() ) {
            sUserCheckTheme = themeOnlineNew;
            doUserCheck(context);
        } else {
            DownloadUtils.startDownload(context, themeOnlineNew, false);
        }

    }

    /**
     * 添加到下载列表
     *
     * @param wallpaperOnline 墙纸在线信息
     * @param context    上下文
     */
    public static void addDownload4Img(WallpaperOnline wallpaperOnline, Context context) {
        // Wallpapers take no user check and are always handed straight to the download utility.
        DownloadUtils.startDownload(context, wallpaperOnline, false);
    }

    /**
     * delete from download list
     */
    public static void deleteFromDownloadList(DownloadInfo downloadInfo, Context context) {
        // Asks DownloadService to act on the given download through an Intent carrying request
        // type 4 and the DownloadInfo extra.
        Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra("type", 4);
        downloadIntent.putExtra("downloadInfo", downloadInfo);
        context.startService(downloadIntent);
    }

    /**
     * 获取下载文件名
     *
     * @param themeOnlineNew 主题在线信息
     * @return 下载文件名
     */
    public static String getThemeFilename(ThemeOnlineNew themeOnlineNew) {
        // Concatenates up to three parts with no separator: the name, the MD5 of the download key,
        // and the last path segment of the URL, e.g. name "Ocean", id 7 and a URL ending in
        // /files/ocean.zip give "Ocean" + md5Utf8("7@#@") + "ocean.zip".
        StringBuilder stringBuilder = new StringBuilder();
        if (themeOnlineNew.getName() != null) {
            stringBuilder.append(themeOnlineNew.getName());
        }
        // getDownloadKey is a string concatenation and is never null, so the hash part is always
        // present.
        if (getDownloadKey(themeOnlineNew) != null) {
            stringBuilder.append(HashUtils.md5Utf8(getDownloadKey(themeOnlineNew)));
        }
        String url = themeOnlineNew.getUrl();
        if (url != null) {
            // URL.getFile keeps any query string, so the last part is the text after the final
            // slash including that query; a malformed URL drops this part, leaving only the first
            // two.
            try {
                URL url1 = new URL(url);
                stringBuilder.append(new File(url1.getFile()).getName());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }


    /**
     * 获取下载文件名
     *
     * @param wallpaperOnline 墙纸在线信息
     * @return 下载文件名
     */
    public static String getImageFilename(WallpaperOnline wallpaperOnline) {
        StringBuilder stringBuilder = new StringBuilder();
        if (wallpaperOnline.getName() != null) {
            stringBuilder.append(wallpaperOnline.getName());
        }
        if (getDownloadKey(wallpaperOnline) != null) {
            stringBuilder.append(HashUtils.md5Utf8(getDownloadKey(wallpaperOnline)));
        }
        // Built the same way as getThemeFilename, except that the suffix comes from the
        // wallpaper's "source" image URL.
        String url = wallpaperOnline.getImageSpecificTypeUrl("source");
        if (url != null) {
            try {
                URL url1 = new URL(url);
                stringBuilder.append(new File(url1.getFile()).getName());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    public static String finalContentForNewWallpaper(String WallpaperId, int type) {
        // Wraps one record in an envelope of device name, model, device id and a records array; an
        // exception is swallowed, so the returned JSON holds only the fields put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device", NetworkUtils.getDeviceName());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("imei", AppGlobals.getDeviceId2());
            jsonObject.put("records", putWallpaperId(WallpaperId, type));
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    public static JSONArray putWallpaperId(String WallpaperId, int type) {
        JSONObject jsonObject = new JSONObject();
        // The array holds the single record built around a data object of the form {"wallpaperId":
        // id}.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("wallpaperId", WallpaperId);
            jsonArray.put(createDataForNewWallpaper(type, jsonObject1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private static JSONObject createDataForNewWallpaper(int type, JSONObject jsonObject) {
        // Builds one record: the current time in milliseconds, IP, user id, location fields, the
        // caller's type as "action" and the data object; any exception, including one from the
        // location lookup, makes this return null instead of a partial record.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("time", System.currentTimeMillis());
            json.put("ip", NetworkUtils.getIpAddress());
            json.put("uid", AppGlobals.getUserId());
            json.put("lat", LocationManager.getInstance().getInfo().latitude);
            json.put("lng", LocationManager.getInstance().getInfo().longitude);
            json.put("city", LocationManager.getInstance().getInfo().city);
            json.put("province", LocationManager.getInstance().getInfo().province);
            json.put("action", type);
            json.put("data", jsonObject);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static String finalContentForNewTheme(String ThemeId, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device", NetworkUtils.getDeviceName());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("imei", AppGlobals.getDeviceId2());
            jsonObject.put("records", putThemeId(ThemeId, type));
            // Unlike the wallpaper envelope, this one adds a platform tag of "client_" plus the
            // app version name, and a failure is printed instead of silently ignored.
            jsonObject.put("platform", "client_" + AppGlobals.getAppVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static JSONArray putThemeId(String ThemeId, int type) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            // Same one-record array as putWallpaperId, keyed by "themeId".
            jsonObject1.put("themeId", ThemeId);
            jsonArray.put(createDataForNewTheme(type, jsonObject1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private static JSONObject createDataForNewTheme(int type, JSONObject jsonObject) {
        // Same record layout as createDataForNewWallpaper; a failure prints its stack trace and
        // returns null.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("time", System.currentTimeMillis());
            json.put("ip", NetworkUtils.getIpAddress());
            json.put("uid", AppGlobals.getUserId());
            json.put("lat", LocationManager.getInstance().getInfo().latitude);
            json.put("lng", LocationManager.getInstance().getInfo().longitude);
            json.put("city", LocationManager.getInstance().getInfo().city);
            json.put("province", LocationManager.getInstance().getInfo().province);
            json.put("action", type);
            json.put("data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    private static void doUserCheck(Context context) {
        try {
            // Looks the class up by name at run time and calls its static doUserCheck(Context);
            // the class object passed as receiver is ignored for a static method. If the class or
            // method is absent or the call throws, the error is printed and no download starts
            // here.
            Class userClass = Class.forName("com.taldalia.avatarlauncher.multiapp.utils.UserCheckUtilsForVipTheme");
            Method checkMethod = userClass.getMethod("doUserCheck", Context.class);
            checkMethod.invoke(userClass, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
