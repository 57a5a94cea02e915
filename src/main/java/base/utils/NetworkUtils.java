/*
 * Static Android helpers for device identity, package queries, intents for calls, SMS and mail,
 * asset and file I/O, a blurred-wallpaper cache, network checks, styled text, keyboard and
 * status-bar window settings, dialogs and small string and number checks. Nearly every method
 * stands alone and works on the Context, view or window it is given. The shared state is two
 * static caches: deviceId, filled by initDeviceId and read by getUid, and cachedRsaKey, filled on
 * the first getSignKey call. The blur path runs getWallpaperBitmap to loadBitmapFromFiles, and on
 * a miss through blurWallpaper, drawableToBitmap, blurBitmap and saveBitmap. setScreenSize deletes
 * the cached file for one screen size. The status-bar methods call initWindow and then reapply
 * their own visibility bits.
 */
package base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AppInfo;
import com.taldalia.avatarlauncher.permission.PermissionUtils;
import com.taldalia.avatar.weather.entity.FastBlur;
import com.taldalia.commonres.TaldaliaAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * Every member is static, so callers use the class directly and share its two caches.
 */
public class NetworkUtils {
    /**
     * The MODE_ values choose the filter in getInstalledApps(Context, int, boolean). Any other
     * value makes that method return null.
     */
    public static final int MODE_LAUNCHABLE = 0;
    public static final int MODE_SYSTEM = 1;
    public static final int MODE_USER = 2;
    public static final int MODE_UPDATED = 3;
    /**
     * Starts the names of the cached blur files that getWallpaperBitmap writes and setScreenSize
     * deletes.
     */
    private static final String BLUR_PREFIX = "blur";
    private static final String RSA_KEY_TYPE = "OpenSSLRSAPublicKey";
    /**
     * Indexed by a nibble from 0 to 15 in bytesToHex, so the output digits are uppercase.
     */
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Stays null until initDeviceId has run, and getUid returns it as is.
     */
    private static String deviceId;

    /**
     * Runs the computation only while deviceId is still null. Later calls keep the first result
     * even if the MAC or telephony values change.
     */
    public static void initDeviceId(Context aContext) {
        computeDeviceId(aContext);
    }

    private static void computeDeviceId(Context aContext) {
        // This guard makes the id a once-per-process value. Every input below is read only on the
        // first successful pass.
        if (deviceId == null) {
            TelephonyManager tm = (TelephonyManager) aContext.
                    getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "";
            // The telephony id is read only when runtime permissions are not required. Otherwise,
            // or when the call throws, tmDevice stays the empty string.
            if (!PermissionUtils.isRuntimePermissionRequired()) {
                try {
                    // Concatenating with "" turns a null id into the four-letter text "null"
                    // instead of failing later on hashCode.
                    tmDevice = "" + tm.getDeviceId();
                } catch (Exception e) {

                }
            }
            // Holds the Wi-Fi MAC from getWifiMacAddress. That method returns null on failure, and
            // the concatenation turns null into the text "null".
            String ANDROID_ID = "" + getWifiMacAddress(aContext);
            // The high long is the serial's hash. The low long packs the telephony hash into its
            // upper 32 bits and ORs in the MAC hash. For example, hashes 1 and 2 give
            // 0x0000000100000002.
            UUID deviceUuid = new UUID(
                    Build.SERIAL.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | ANDROID_ID.hashCode());
            String rawDeviceId = deviceUuid.toString();
            // Only the result of HashUtils.md5Utf8 over the UUID's text form is stored, and getUid
            // hands back exactly this value.
            deviceId = HashUtils.md5Utf8(rawDeviceId);
        }
    }

    /**
     * judge whether pkgName is installed
     */
    public static boolean isAppInstalled(String pkgName, Context context) {
        // getPackageInfo throws NameNotFoundException for an unknown package, and that is the only
        // case reported as false.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            // Any other exception from the lookup counts as installed.
            return true;
        }
    }

    public static String getUid() {
        return deviceId;
    }

    public static int getTextLength(String string) {
        int length = 0;
        if (string != null) {

            // Each char outside 0x00 to 0xFF becomes two asterisks, so wide characters count
            // double. For example, "a中" becomes "a**", which has length 3. A null string gives 0.
            length = string.replaceAll("[^\\x00-\\xff]", "**").length();
        }

        return length;
    }

    public static void sendSmsWithBody(Context context, String number, String body) {
        // The number goes into the sms: URI unescaped. ACTION_SENDTO with that scheme opens a
        // messaging app addressed to it.
        Uri uri = Uri.parse("sms:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        if (body != null) {
            // The "sms_body" extra pre-fills the message. When body is null the extra is left out
            // and the composer opens empty.
            it.putExtra("sms_body", body);
        }

        context.startActivity(it);
    }

    public static void sendSms(Context context, String number) {
        Uri uri = Uri.parse("sms:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(it);
    }

    public static void sendSms(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    public static void callNumber(Context context, String number) {
        // ACTION_CALL places the call at once rather than showing a dialer. Android enforces the
        // CALL_PHONE permission for it.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void dial(Context c, Uri uri) {
        // Like callNumber, this uses ACTION_CALL, with the caller's URI passed through unchanged.
        c.startActivity(new Intent(Intent.ACTION_CALL, uri));
    }

    public static void sendEmail(Context context, String emailAddr) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddr)));
    }

    public static void sendMail(Context c, Uri uri) {
        c.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    /**
     * tag stays true only if both the launch-intent lookup and startActivity complete without
     * throwing.
     */
    public static boolean launchApp(Context context, String pkgName) {
        boolean tag = true;
        try {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            context.startActivity(i);
        } catch (Exception e) {
            // Any exception from the lookup or the start is caught here and reported as false.
            tag = false;
        }
        return tag;
    }

    /*
     * read text from assets
     */
    public static String readAssetText(Context context, String fileName, String filecode) {
        // Stays "" when the asset cannot be opened, read or decoded. The exception is only
        // printed.
        String res = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call. The bytes are
            // then decoded with the charset named by filecode.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            res = EncodingUtils.getString(buffer, filecode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored.
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    public static Bitmap loadAssetBitmap(Context mContext, String filePath) {
        AssetManager am = mContext.getAssets();
        // Stays null if the asset is missing or BitmapFactory cannot decode it.
        Bitmap b = null;
        InputStream is = null;
        try {
            is = am.open(filePath);
            b = BitmapFactory.decodeStream(is);
        } catch (IOException e1) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return b;
    }

    public static boolean saveBitmap(Context context, String fileName, Bitmap bmp) {
        boolean result = false;
        // A null or empty name returns false before any file is touched.
        if (TextUtils.isEmpty(fileName)) {
            return result;
        }
        FileOutputStream fos = null;
        String path = context.getFilesDir().getPath() + "/" + fileName;
        File file = new File(path);
        // Any previous file with this name is removed before the new PNG is written into the app's
        // private files directory.
        if (file.exists()) {
            file.delete();
        }
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the pixels written.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // result becomes true only after compress and flush ran without throwing. Any
            // exception leaves it false.
            result = true;
        } catch (Exception e) {
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static void setScreenSize(Context mContext, int screenWidth, int screenHeight) {
        // Builds the same name that getWallpaperBitmap uses, for example "blur720-1280" for 720 by
        // 1280. Deleting that file forces the next getWallpaperBitmap call to blur and save again.
        String fileName = BLUR_PREFIX + screenWidth + "-" + screenHeight;
        String path = mContext.getFilesDir().getPath() + "/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static Bitmap getWallpaperBitmap(Context mContext, View v, int screenWidth, int screenHeight) {
        // The cache key holds only the screen size, e.g. "blur1080-1920". setScreenSize and
        // WallpaperBlur.blurCachePath build the same name, so all must change together. A new
        // wallpaper is not picked up until that file is deleted.
        String fileName = BLUR_PREFIX + screenWidth + "-" + screenHeight;
        // A cache hit returns the decoded file and skips blurring entirely.
        Bitmap blurBitmap = loadBitmapFromFiles(mContext, fileName);
        if (null == blurBitmap) {
            // On a miss the wallpaper is blurred again. If blurring fails this returns null and
            // nothing is saved.
            blurBitmap = blurWallpaper(mContext, v, screenWidth, screenHeight);
            if (null != blurBitmap) {
                // The return value of saveBitmap is ignored. A failed save still returns the fresh
                // bitmap, and the next call will blur again.
                saveBitmap(mContext, fileName, blurBitmap);
            }
        }
        return blurBitmap;
    }

    public static Bitmap loadBitmapFromFiles(Context mContext, String fileName) {
        Bitmap res = null;
        String path = mContext.getFilesDir().getPath() + "/" + fileName;
        File file = new File(path);
        // A missing file returns null without opening a stream. A file that cannot be decoded also
        // ends up as null.
        if (!file.exists()) {
            return res;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            res = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int destWidth, int destHeight) {
        // The destination is always destWidth by destHeight in ARGB_8888. Any area the drawable
        // does not cover stays transparent.
        Bitmap dst = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(dst);
        int srcOldW = drawable.getIntrinsicWidth();
        int srcOldH = drawable.getIntrinsicHeight();
        float widthDiff = srcOldW - destWidth;
        float heightDiff = srcOldH - destHeight;
        // When the drawable is at least as large as the target on both axes, it is drawn at its
        // intrinsic size from the top-left corner. Anything past the right or bottom edge is
        // cropped.
        if (widthDiff >= 0 && heightDiff >= 0) {
            Rect oldRect = drawable.getBounds();
            int srcNewW = srcOldW + 0;
            int srcNewH = srcOldH + 0;
            drawable.setBounds(0, 0, srcNewW, srcNewH);
            if (drawable instanceof BitmapDrawable) {
                // Drawing a recycled bitmap throws, so a recycled bitmap drawable is skipped and
                // dst is returned blank.
                if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                    drawable.draw(dstCanvas);
                    // The drawable's old bounds are restored after drawing, so other views that
                    // use the same drawable keep their layout.
                    drawable.setBounds(oldRect);
                }
            } else {
                drawable.draw(dstCanvas);
                drawable.setBounds(oldRect);
            }
        } else {
            int srcNewW;
            int srcNewH;
            int left;
            int top;
            // Otherwise the drawable is scaled to fill one axis and centered on the other. For
            // example, 800 by 1000 into 1080 by 1920 gives widthDiff -280 and heightDiff -920, so
            // the else branch runs. It fills the height at 1920 with width 1536 and left = -228,
            // cropping 228 pixels on each side.
            if (heightDiff >= widthDiff) {
                srcNewW = destWidth;
                float mH = destWidth / (float) srcOldW;
                srcNewH = (int) (srcOldH * mH);
                left = 0;
                // With width fit, top = (destHeight - srcNewH) / 2 centers vertically. A negative
                // top crops equally from the top and bottom.
                top = (destHeight - srcNewH) / 2;
            } else {
                srcNewH = destHeight;
                float mW = destHeight / (float) srcOldH;
                srcNewW = (int) (srcOldW * mW);
                left = (destWidth - srcNewW) / 2;
                top = 0;
            }
            int right = left + srcNewW;
            int bottom = top + srcNewH;
            Rect oldRect = drawable.getBounds();
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(dstCanvas);
            drawable.setBounds(oldRect);
        }
        return dst;
    }

    public static Bitmap blurBitmap(Bitmap bmp, View v, int screenWidth, int
            screenHeight) {
        // The image is shrunk 45 times before blurring, so a cheap small-radius blur looks strong.
        // A 1080 by 1920 screen gives a 24 by 42 overlay, since the division truncates.
        final float scaleFactor = 45f;
        final float radius = 2f;
        final boolean flag = true;
        Bitmap overlay = Bitmap.createBitmap((int) (screenWidth / scaleFactor),
                (int) (screenHeight / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifting by the view's left and top, scaled down, puts the view's top-left corner at the
        // overlay's origin. The blur then matches the part of the wallpaper behind v.
        canvas.translate(-v.getLeft() / scaleFactor, -v.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the 45x downscale instead of sampling nearest pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bmp, 0, 0, paint);
        if (bmp != null) {
            // The full-size source is recycled here, so callers must not use bmp after this call.
            bmp.recycle();
        }
        // FastBlur.doBlur receives the small overlay with radius 2, and its result is what this
        // method returns.
        return FastBlur.doBlur(overlay, (int) radius, flag);
    }

    public static Bitmap blurWallpaper(Context mContext, View v, int screenWidth, int
            screenHeight) {
        Bitmap res = null;
        Bitmap bmp = null;
        try {
            // Any exception while reading the wallpaper, scaling or blurring is swallowed, and the
            // method returns null.
            Drawable wall = WallpaperManager.getInstance(mContext).getDrawable();
            bmp = drawableToBitmap(wall, screenWidth, screenHeight);
            res = blurBitmap(bmp, v, screenWidth, screenHeight);
        } catch (Exception e) {
        } finally {
            if (null != bmp) {
                // blurBitmap already recycles bmp when it is reached. This finally still frees it
                // when blurBitmap is not reached, and recycling an already recycled bitmap has no
                // effect.
                bmp.recycle();
            }
        }
        return res;
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen. In that case the height
        // stays 0.
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        boolean res = false;
        try {
            // With GET_META_DATA, metaData holds the manifest's meta-data entries.
            // Bundle.getBoolean gives false for an absent key.
            res = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getMetaDataString(Context context, String key) {
        // "false" is returned only when the package lookup throws. An absent key yields
        // getString's null.
        String res = "false";
        try {
            res = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static float getMetaDataFloat(Context context, String key) {
        float res = 0.0f;
        try {
            // Bundle.getFloat returns 0 for an absent key, the same value as the failure default.
            res = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA).metaData.getFloat(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getLauncherPackageName(Context c) {
        Intent intentForHome = new Intent(Intent.ACTION_MAIN);
        intentForHome.addCategory(Intent.CATEGORY_HOME);
        // When several home apps exist and none is the default, the resolver returns the system
        // chooser, whose package is "android". That case gives null, as does a missing
        // activityInfo.
        ResolveInfo resolveInfo = c.getPackageManager().resolveActivity(intentForHome, 0);
        if (resolveInfo.activityInfo == null || resolveInfo.activityInfo.packageName.equals("android")) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    public static int getAppUid(Context context) {
        int res = 0;
        try {
            // The Linux uid assigned to this package. 0 is returned only when the lookup throws.
            res = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * judge device own camera
     * also the patch of some device with no camera
     */
    public static boolean isCameraAvailable(Context c) {
        PackageManager pm = c.getPackageManager();
        // The camera counts only when both the camera and autofocus features are declared. One
        // specific model name, compared case-insensitively with Build.MODEL, is always reported as
        // having none.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) &&
                !"ZTE Q507T".equalsIgnoreCase(getDeviceName());
    }


    public static String getWifiMacAddress(Context c) {
        String tmp = null;
        try {
            WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            // Any failure, such as a null WifiManager or connection info, leaves tmp null.
            tmp = wifiInf.getMacAddress();
        } catch (Exception e) {
        }
        return tmp;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }


    public static String getClientInfo() {
        String tmp = null;
        try {
            StringBuffer sb = new StringBuffer();
            // The result is a fixed "35" prefix, then 13 single digits, then Build.SERIAL. Each
            // digit is one Build field's length modulo 10, so a 12-character field adds '2'. Any
            // exception makes the whole result null.
            sb.append("35");
            sb.append(Build.BOARD.length() % 10);
            sb.append(Build.BRAND.length() % 10);
            sb.append(Build.CPU_ABI.length() % 10);
            sb.append(Build.DEVICE.length() % 10);
            sb.append(Build.DISPLAY.length() % 10);
            sb.append(Build.HOST.length() % 10);
            sb.append(Build.ID.length() % 10);
            sb.append(Build.MANUFACTURER.length() % 10);
            sb.append(Build.MODEL.length() % 10);
            sb.append(Build.PRODUCT.length() % 10);
            sb.append(Build.TAGS.length() % 10);
            sb.append(Build.TYPE.length() % 10);
            sb.append(Build.USER.length() % 10);
            sb.append(Build.SERIAL);

            tmp = sb.toString();
        } catch (Exception e) {

        }
        return tmp;
    }

    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Returns the first non-loopback address of any family, in interface enumeration
                // order, so an IPv6 address can win here. getLocalIpv4Address keeps IPv4 only.
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }

        // Reached when no interface has a non-loopback address or when enumeration throws
        // SocketException.
        return null;
    }

    private static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // A value of 0 means Wi-Fi has no address, and this becomes null so getLocalIpOrDefault
        // can try other sources.
        if (ipAddress == 0) {
            return null;
        }
        return String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    public static boolean isMobileWapNetwork(Context context) {
        boolean flag = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Only an available active network is checked. No network, or one that is unavailable,
        // keeps flag false.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {

            // The type name must be "mobile" and the extra info must match one of the three names,
            // all compared case-insensitively.
            if (mNetworkInfo.getTypeName().equalsIgnoreCase(
                    "mobile")
                    && (mNetworkInfo.getExtraInfo().equalsIgnoreCase("cmwap")
                    || mNetworkInfo.getExtraInfo().equalsIgnoreCase("uniwap") 
                    || mNetworkInfo.getExtraInfo().equalsIgnoreCase("3gwap")))  {
                flag = true;
            }

        } else {
            flag = false;
        }

        return flag;
    }

    public static boolean isCtwapNetwork(Context context) {
        boolean flag = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            // Same test as isMobileWapNetwork, but only one extra-info name matches.
            if (mNetworkInfo.getTypeName().equalsIgnoreCase("mobile")
                    && mNetworkInfo.getExtraInfo().equalsIgnoreCase("ctwap")) {
                flag = true;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public static boolean isWifi(Context context) {
        boolean flag = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Unlike the two methods above, this needs isConnected rather than isAvailable, and the
        // type name must equal "wifi" ignoring case.
        if (mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.getTypeName().equalsIgnoreCase("wifi")) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public static boolean isEditTextEmpty(EditText editText) {
        if (editText.getText() == null || editText.getText().length() == 0) {
            return true;
        } else if (editText.getText().toString().trim().replace(" ", "").length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAutoCompleteTextEmpty(AutoCompleteTextView autoCompleteTextView) {
        // The same emptiness rule as isEditTextEmpty, applied to an AutoCompleteTextView.
        if (autoCompleteTextView.getText() == null || autoCompleteTextView.getText().length() == 0) {
            return true;
        } else if (autoCompleteTextView.getText().toString().trim().replace(" ", "").length() == 0) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isEmpty(String string) {
        // The same rule for a plain String: null, "" and whitespace-only text such as " \t" all
        // return true.
        if (string == null || string.length() == 0) {
            return true;
        } else if (string.trim().replace(" ", "").length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each string becomes one consecutive span. For ["ab","cde"] the spans are [0,2) and [2,5). A
     * string without a colour (arrColor shorter) keeps the view's colour; a non-null arrTextSize
     * must have at least as many entries as arrStr.
     */
    public static void setStyledText(Context context, TextView textView, String[] arrStr, int[] arrColor, int[] arrTextSize) {
        StringBuffer sbString = new StringBuffer();
        for (int i = 0; i < arrStr.length; i++) {
            sbString.append(arrStr[i]);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(sbString.toString());
        int index = 0;
        for (int i = 0; i < arrStr.length; i++) {
            int length = arrStr[i].length();
            if (arrColor != null && i < arrColor.length) {
                ForegroundColorSpan redSpan = new ForegroundColorSpan(arrColor[i]);
                // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of a segment take that
                // segment's colour. The size span, being EXCLUSIVE_EXCLUSIVE, does not grow.
                builder.setSpan(redSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (arrTextSize != null) {
                // The false argument makes the size absolute pixels, not device-independent units.
                AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(arrTextSize[i], false);
                builder.setSpan(textSizeSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index += length;

        }
        textView.setText(builder);
    }

    public static void setColoredTextFromResources(Context c, TextView tv, int arrayColor, int arrayText, String filling) {
        final String[] colorArray = c.getResources().getStringArray(arrayColor);
        final String[] stringArray = c.getResources().getStringArray(arrayText);
        StringBuffer sbString = new StringBuffer();
        for (int i = 0; i < stringArray.length; i++) {
            // Every "-" in an entry is replaced by filling when filling is non-null. The replaced
            // text is used for both the display and the span lengths.
            if (filling != null && stringArray[i].contains("-")) {
                stringArray[i] = stringArray[i].replace("-", filling);
            }
            sbString.append(stringArray[i]);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(sbString.toString());

        int index = 0;
        for (int i = 0; i < colorArray.length; i++) {
            // Each colour entry must be decimal "R,G,B", for example "255,0,0" for red. Colours
            // pair with texts by index, so stringArray needs at least as many entries as
            // colorArray. Extra texts stay uncoloured.
            String splitColor[] = colorArray[i].split(",");
            int color = Color.rgb(Integer.parseInt(splitColor[0]), Integer.parseInt(splitColor[1]),
                    Integer.parseInt(splitColor[2]));
            int length = stringArray[i].length();
            ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
            builder.setSpan(redSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            index += length;
        }
        tv.setText(builder);
    }

    /**
     * 在原有的颜色上面设置透明度
     *
     * @param rgb   原始的颜色RGB
     * @param alpha 透明度
     */
    public static int applyAlpha(int rgb, int alpha) {
        // The new alpha takes the top byte and the old alpha of rgb is dropped. For example, rgb
        // 0xFF336699 with alpha 0x80 gives 0x80336699. The addition acts as OR because the four
        // fields do not overlap.
        alpha <<= 24;
        int R = (short) ((rgb >> 16) & 0xff) << 16;
        int G = (short) ((rgb >> 8) & 0xff) << 8;
        int B = (short) (rgb & 0xff);
        return R + G + B + alpha;
    }

    /**
     * activity 里隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // Nothing happens when no view has focus. The token of the focused view's window is
            // what the input method needs to close.
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus()
                                .getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 2);
        }
    }

    public static boolean isKeyboardActive(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Reports whether v is the view the input method is currently serving.
        return imm.isActive(v);
    }

    /**
     * check whether network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is looked up twice. No network, or any exception, gives false.
            return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isAvailable() : false;
        } catch (Exception e) {
        }
        return false;
    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.625 gives 26.25
        // + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return True if external storage is available, false otherwise.
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getMetaDataStringOrEmpty(Context context, String key) {
        // "" is kept only when the package lookup throws. A missing key still returns getString's
        // null.
        String res = "";
        try {
            res = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static int getVersionCode(Context context) {
        // -1 marks a failed package lookup, since real version codes are not negative.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return versionName;
    }

    public static void showToast(Context context, String text) {
        ToastUtils.showShort(context, text);
    }

    public static void openEmailComposer(Context context, String text) {
        // This only shows text as a long toast through ToastUtils. No intent is started.
        ToastUtils.showLong(context, text);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 before the unsigned shift keeps a negative byte's sign bits out of
            // the index. For example, (byte) 0xFF gives "FF" and {0x0A, 0x3C} gives "0A3C".
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }


    public static HashMap<String, AppInfo> getInstalledApps(Context c, int mode, boolean sort) {
        PackageManager pm = c.getPackageManager();

        // GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        if (sort) {
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
        }

        // Results are keyed by package name, so each package appears at most once per call.
        HashMap<String, AppInfo> installedApps = new HashMap<String, AppInfo>();

        switch (mode) {
            case MODE_LAUNCHABLE:
                for (ApplicationInfo packageInfo : packages) {
                    // MODE_LAUNCHABLE keeps any package, system or not, that has a launch intent.
                    if (c.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        // only packages that can be launched
                        AppInfo appInfo = toAppInfo(packageInfo, pm);
                        installedApps.put(appInfo.getPackageName(), appInfo);
                    }
                }
                break;
            case MODE_SYSTEM:
                for (ApplicationInfo packageInfo : packages) {
                    // MODE_SYSTEM keeps every package with FLAG_SYSTEM, launchable or not.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        AppInfo appInfo = toAppInfo(packageInfo, pm);
                        installedApps.put(appInfo.getPackageName(), appInfo);
                    }
                }
                break;
            case MODE_USER: {
                for (ApplicationInfo packageInfo : packages) {
                    // MODE_USER needs a launch intent plus one of three cases: not a system app,
                    // an updated system app, or a system app on external storage.
                    if (c.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        // only packages that can be launched

                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                            // USER APPS
                            AppInfo appInfo = toAppInfo(packageInfo, pm);
                            installedApps.put(appInfo.getPackageName(), appInfo);
                        } else if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            // UPDATED SYSTEM APPS
                            AppInfo appInfo = toAppInfo(packageInfo, pm);
                            installedApps.put(appInfo.getPackageName(), appInfo);
                        } else if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                && (packageInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                            // SYSTEM APPS INSTALLED ON SDCARD
                            AppInfo appInfo = toAppInfo(packageInfo, pm);
                            installedApps.put(appInfo.getPackageName(), appInfo);
                        }
                    }
                }
            }
            break;
            case MODE_UPDATED: {
                for (ApplicationInfo packageInfo : packages) {
                    // MODE_UPDATED selects packages flagged FLAG_EXTERNAL_STORAGE. The
                    // updated-system flag is not checked here.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        // APPS INSTALLED ON SDCARD
                        AppInfo appInfo = toAppInfo(packageInfo, pm);
                        installedApps.put(appInfo.getPackageName(), appInfo);
                    }
                }
            }
            break;
            default:
                // An unknown mode returns null rather than an empty map, so callers must check for
                // it.
                installedApps = null;
                break;
        }
        return installedApps;
    }

    private static AppInfo toAppInfo(ApplicationInfo info, PackageManager pm) {
        AppInfo appInfo = new AppInfo();
        appInfo.setApplicationInfo(info);
        appInfo.setAppLabel(info.loadLabel(pm).toString());
        appInfo.setPackageName(info.packageName);
        try {
            // The signatures are loaded too. If the package has vanished, pkgInfo is left unset
            // and the label and package name still come back.
            appInfo.setPkgInfo(pm.getPackageInfo(info.packageName,
                    PackageManager.GET_SIGNATURES));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }


    private static AppInfo toAppInfoFromResolve(ResolveInfo info, PackageManager pm) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppLabel(info.activityInfo.loadLabel(pm).toString());
        // Entries built here carry an activity and intent target but no ApplicationInfo, unlike
        // toAppInfo.
        appInfo.setIntent(info.activityInfo.packageName, info.activityInfo.name);
        appInfo.setActivityInfo(info.activityInfo);
        return appInfo;
    }

    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        ArrayList<AppInfo> launcherApps = new ArrayList<AppInfo>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One entry is produced per launcher activity, so a package with two launcher activities
        // is listed twice.
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveList.size(); i++) {
            AppInfo appInfo = toAppInfoFromResolve(resolveList.get(i), packageManager);
            // Entries whose getPackageName equals this app's own package are left out.
            if (!context.getPackageName().equals(appInfo.getPackageName())) {
                launcherApps.add(appInfo);
            }
        }
        return launcherApps;
    }

    public static void copyAssetDir(Context context, String assetPath, String destDir, String assetTempName) throws IOException {
        File f = new File(destDir + File.separator + assetTempName);
        // An existing output file counts as done, so the assets are never copied again into that
        // name.
        if (f.exists()) {
            return;
        } else {
            File destFile = new File(destDir);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
        }
        InputStream inputStream;
        AssetManager assetManager = context.getAssets();
        // All files under assetPath go into this one output file, one after another.
        OutputStream myOutput = new FileOutputStream(destDir + File.separator + assetTempName);
        byte[] buffer = new byte[1024];
        int length;
        String fileNames[] = assetManager.list(assetPath);
        // An empty or missing asset directory still leaves an empty output file. Later calls then
        // return early at the exists check.
        if (fileNames == null || fileNames.length == 0) {
            myOutput.close();
            return;
        }

        // Sorting by name fixes the order, so "a.bin" then "b.bin" are concatenated in that order
        // whatever order list() returned.
        Arrays.sort(fileNames);
        for (int i = 0; i < fileNames.length; i++) {

            inputStream = assetManager.open(assetPath + "/" + fileNames[i]);
            while ((length = inputStream.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            inputStream.close();
        }
        //Close the streams
        myOutput.close();
    }

    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null for a plain file, which is then deleted directly.
            if (files == null) {
                return file.delete();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Children are deleted first because a non-empty directory cannot be deleted. The result
        // reflects only this final delete, and a missing file gives false.
        return (file.delete());
    }


    public static void showMessageDialog(Context mContext, String message) {
        // A one-button dialog whose positive button gets a null listener.
        showConfirmDialog(mContext, message, null);
    }

    public static void showConfirmDialog(Context mContext, String message, DialogInterface.OnClickListener listener) {
        final TaldaliaAlertDialog mOptionsDialog = new TaldaliaAlertDialog(mContext, R.style.Theme_CNshiyueres_Dialog_Alert);
        mOptionsDialog.setContentLayout(1);
        mOptionsDialog.setIcon(android.R.drawable.ic_dialog_alert);
        mOptionsDialog.setMessage(message);
        // Only a positive button is added. It is labelled with R.string.at_sure and calls listener
        // when pressed.
        mOptionsDialog.getBuilder().setPositiveButton(R.string.at_sure, listener);
        mOptionsDialog.showAtBottom();
    }

    public static void showDialog(Context mContext, String title, String message, DialogInterface.OnClickListener listener) {
        final TaldaliaAlertDialog mOptionsDialog = new TaldaliaAlertDialog(mContext, R.style.Theme_CNshiyueres_Dialog_Alert);
        mOptionsDialog.setContentLayout(2);
        mOptionsDialog.setTitle(title);
        mOptionsDialog.setMessage(message);
        // The cancel button gets a null listener. The confirm button calls listener.
        mOptionsDialog.getBuilder().setNegativeButton(R.string.at_cancel, null);
        mOptionsDialog.getBuilder().setPositiveButton(R.string.at_sure, listener);
        mOptionsDialog.showAtBottom();
    }

    public static void showDialog(Context context, boolean cancelable, String title, String message, DialogInterface.OnClickListener listener,
                                        DialogInterface.OnClickListener negativeButton) {
        final TaldaliaAlertDialog mOptionsDialog = new TaldaliaAlertDialog(context, R.style.Theme_CNshiyueres_Dialog_Alert);
        mOptionsDialog.setContentLayout(2);
        mOptionsDialog.setTitle(title);
        mOptionsDialog.setMessage(message);
        mOptionsDialog.getBuilder().setNegativeButton(R.string.at_cancel, negativeButton);
        mOptionsDialog.getBuilder().setPositiveButton(R.string.at_sure, listener);
        // Unlike the shorter overload, this passes cancelable to the builder and lets the caller
        // handle cancel through negativeButton.
        mOptionsDialog.getBuilder().setCancelable(cancelable);
        mOptionsDialog.showAtBottom();
    }

    public static boolean isDigitsOnly(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        // matches needs the whole string to be digits. The pattern allows zero digits, so "" gives
        // true and "12a" gives false.
        return isNum.matches();
    }

    public static void openContact(Context context, String contactId) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // contactId is appended as a path segment to the contacts content URI, and ACTION_VIEW
        // opens that contact.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean isEmail(String email) {
        String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.find();
    }

    public static void copyToClipboard(String value, Context context) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip gets an empty label. Any failure to reach the clipboard is swallowed.
            ClipData clipData = ClipData.newPlainText("", value);
            cmb.setPrimaryClip(clipData);
        } catch (Exception ignored) {
        }
    }

    public static AsyncTask cancelAndReplace(AsyncTask mTask, AsyncTask newTask) {
        cancelTask(mTask);
        // Java passes references by value, so this assignment changes only the local. Callers must
        // store the returned task themselves.
        mTask = newTask;
        return mTask;
    }

    public static void cancelTask(AsyncTask mTask) {
        // Null and finished tasks are left alone. Others are cancelled with interruption allowed.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
    }


    /**
     * 设置状态栏字体图标是否为深色（API 23 及以上）
     */
    public static void setWindowMode(Window window, boolean lightStatusBar) {
        // The light-status-bar flag exists from API 23. Older versions return without changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = window.getDecorView();
            if (view != null) {
                int oldVis = view.getSystemUiVisibility();
                int newVis = oldVis;
                if (lightStatusBar) {
                    // Only the light-status-bar bit is set or cleared. All other visibility bits
                    // in oldVis are kept.
                    newVis = oldVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    newVis = oldVis & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                view.setSystemUiVisibility(newVis);
            }
        }
    }

    /**
     * 设置状态栏透明
     */
    public static void initWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared because the explicit transparent colour below
            // replaces it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // The two layout flags let content extend under the status bar while keeping insets
            // stable.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before API 21 there is no setStatusBarColor, so the translucent-status flag gives
            // the see-through bar instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏样式
     *
     * @param activity           目标Activity
     * @param lightStatusBar     是否为浅色模式
     * @param useBackgroundColor 是否使用背景色，否则为透明模式
     */
    public static void setStatusBarMode(Activity activity, boolean lightStatusBar, boolean useBackgroundColor) {
        View decorView = activity.getWindow().getDecorView();
        int oldVis = decorView.getSystemUiVisibility();
        int newVis = oldVis;

        // This flag is needed for the window to paint its own status bar background, which
        // setStatusBarColor relies on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (lightStatusBar) {
            newVis = oldVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // In light mode the translucent flag is removed so the plain colour and dark icons
            // show.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            newVis = oldVis & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (useBackgroundColor) {
            // R.color.colorBackground is used as the bar colour instead of the transparent
            // initWindow setup.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorBackground));
        } else {
            // initWindow replaces the whole visibility flag set. The final call below
            // then applies newVis, which was taken from oldVis earlier, so the light-bar bit wins
            // over whatever that call set.
            NetworkUtils.initWindow(activity.getWindow());
        }

        decorView.setSystemUiVisibility(newVis);
    }

    /**
     * 设置状态栏样式
     *
     * @param activity       目标Activity
     * @param lightStatusBar 是否为浅色模式
     * @param bgColorId      不大于0时代表透明模式
     */
    public static void setStatusBarColorRes(Activity activity, boolean lightStatusBar, int bgColorId) {
        // The light-bar bit and getColor(int) need API 23, so older versions return without
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int oldVis = decorView.getSystemUiVisibility();
            int newVis = oldVis;

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (lightStatusBar) {
                newVis = oldVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                newVis = oldVis & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // A positive id is resolved through getColor. Zero or a negative id gives the
            // transparent layout from initWindow instead.
            if (bgColorId > 0) {
                activity.getWindow().setStatusBarColor(activity.getColor(bgColorId));
            } else {
                NetworkUtils.initWindow(activity.getWindow());
            }

            // This runs after initWindow on purpose, so the light-bar choice in newVis replaces
            // the flags initWindow set.
            decorView.setSystemUiVisibility(newVis);
        }
    }

    public static String readStreamToString(InputStream data, String resEncode) throws Exception {
        ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        while (true) {
            // Reads in 4 KiB chunks until -1. The input stream is not closed here, so the caller
            // keeps ownership of it.
            int readCount = data.read(buffer, 0, buffer.length);
            if (readCount == -1) {
                break;
            }
            bufferOutputStream.write(buffer, 0, readCount);
        }
        byte[] dat = bufferOutputStream.toByteArray();
        // The bytes are decoded once at the end, so multi-byte characters split across chunks
        // still decode correctly. An unknown charset name throws.
        String responseString = new String(dat, resEncode);
        if (bufferOutputStream != null) {
            try {
                bufferOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

    /**
     * Public and static, so it is shared process-wide. getSignKey treats null or empty as unset
     * and rebuilds it.
     */
    public static String cachedRsaKey = null;

    /**
     * 获取非对称加密密钥
     */
    public static String getSignKey() {
        String source;
        if (cachedRsaKey != null && !cachedRsaKey.isEmpty()) {
            source = cachedRsaKey;
        } else {
            // The key is AppGlobals.apiKey joined with a fixed suffix. It is computed once and
            // then served from cachedRsaKey.
            source = AppGlobals.apiKey + "YOUR_RSA_KEY_PART";
            cachedRsaKey = source;
        }
        return source;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        // Unlike getStatusBarHeight, the identifier is used without a zero check. A missing dimen
        // surfaces as Resources.NotFoundException.
        return resources.getDimensionPixelSize(resourceId);
    }

    public static String getCurrentProcessName(Context c) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        if (mActivityManager.getRunningAppProcesses() == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            // The process whose pid equals this one gives the name. null is returned when the list
            // is null or has no match.
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    public static String getFileNameFromUrl(final String srcUrl) {
        String zipFileName = null;
        final int index = srcUrl.lastIndexOf('?');
        // The name runs from after the last '/' to the last '?'. For example, ".../dl/app.zip?v=2"
        // gives "app.zip". A '?' at index 0 or 1 is ignored.
        if (index > 1) {
            zipFileName = srcUrl.substring(srcUrl.lastIndexOf('/') + 1, index);
        } else {
            zipFileName = srcUrl.substring(srcUrl.lastIndexOf('/') + 1);
        }
        return zipFileName == null ? "" : zipFileName;
    }

    public static String getScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        String displayInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            // getRealSize includes the system bars, so the text is the full panel size, such as
            // "1080_2340". Older APIs fall back to the smaller width and height without
            // decorations.
            display.getRealSize(point);
            displayInfo = point.x + "_" + point.y;
        } else {
            displayInfo = display.getWidth() + "_" + display.getHeight();
        }
        return displayInfo;
    }

    public static String getScreenDensityDpi(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns the density bucket as text, for example "440".
        return String.valueOf(dm.densityDpi);
    }

    public static String getSubscriberId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager gives. Android guards this call with the phone-state
        // permission.
        return tm.getSubscriberId();
    }

    public static String getLocalIpOrDefault(Context context) {
        // Sources are tried in order: the Wi-Fi address, then the first non-loopback IPv4 of any
        // interface, then the fixed literal below.
        String addr = getWifiIpAddress(context);
        if (addr == null) {
            addr = getLocalIpv4Address();
        }
        if (addr == null) {
            addr = "10.68.98.53";
        }
        return addr;
    }

    /***
     * 获取本地IPv4地址
     */
    private static String getLocalIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    // Only IPv4 addresses pass. With several interfaces, the first one the
                    // enumeration yields wins.
                    if (!mInetAddress.isLoopbackAddress() && mInetAddress instanceof Inet4Address) {
                        return mInetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNetworkType(Context context) {
        String netType = "4G"; //default 4G
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no connected network the value stays "4G", as it does for LTE, HSPA and any type
        // other than Wi-Fi or mobile.
        if (networkInfo != null && networkInfo.isConnected()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WF";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = networkInfo.getSubtype();
                // Only these four mobile subtypes map to "3G", and only the three below map to
                // "2G".
                if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                    netType = "3G";
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    netType = "2G";
                }
            }
        }
        return netType;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(activity.getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** The height change, in pixels, above which a resized window means the soft keyboard is up. */
    public static int getKeyboardThreshold(Activity activity) {
        // Integer division of the display height. For example, 2400 pixels gives a threshold of
        // 600.
        return activity.getResources().getDisplayMetrics().heightPixels / 4;
    }

    /** Asks the home screen for a shortcut that opens the web page url in a browser. */
    public static void addShortcut(String url, Activity activity) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The label is the URL's host alone, without scheme or path, and the icon is this app's
        // own launcher icon.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, Uri.parse(url).getHost());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
        activity.sendBroadcast(shortcut);
    }

    /** The file part of a download path for an APK name: "/name.apk". */
    public static String formatApkName(String apkName) {
        // The check is case-sensitive, so "app" and "app.apk" both give "/app.apk", but "APP.APK"
        // becomes "/APP.APK.apk".
        return "/" + (apkName.endsWith(".apk") ? apkName : apkName + ".apk");
    }
}
