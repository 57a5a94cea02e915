package base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Telephony;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.appwidget.msgsetting.AppInfo2;
import com.taldalia.avatar.appwidget.msgsetting.PackageInfoHelper;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.prefs.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import base.utils.image.ImageCacheManager;

/** Helpers the app's screens share. */
public class AppUtils {
    private static final int PAGE_SIZE = 10;
    private static final String HEAD_IMAGE_KEY = "user_head_img";

    /** "HH:mm" as 12-hour time with AM/PM, e.g. "15:05" as "3:05 PM"; null if it isn't "HH:mm". */
    public static String to12HourFormat(String time) {
        try {
            return new SimpleDateFormat("h:mm a").format(new SimpleDateFormat("HH:mm").parse(time));
        } catch (Exception e) {
            return null;
        }
    }

    public static String convertTo12HourFormat(String time) {
        return to12HourFormat(time);
    }

    public static String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /** Names item after the phone's default SMS app and gives it that app's icon. */
    public static void fillAppInfo(Context context, AppInfo2 item) {
        String pkg = getDefaultSmsPackage(context);
        if (pkg != null) {
            item.setName(PackageInfoHelper.getAppLabel(context, pkg));
            item.setIcon(PackageInfoHelper.getAppIcon(context, pkg));
        }
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The head photo saved for the signed-in user, or null. */
    public static Bitmap getUserPhoto(User user) {
        return user == null ? null : decode(AppPrefs.getInstance().getValue(HEAD_IMAGE_KEY));
    }

    /**
     * Shows the Base64 image saved under prefKey in view; when there is none and fromServer is set,
     * loads the signed-in user's head image from its URL instead.
     */
    public static void loadImage(String prefKey, ImageView view, boolean fromServer) {
        Bitmap saved = decode(AppPrefs.getInstance().getValue(prefKey));
        User user = AppGlobals.getCachedUser();
        if (saved != null) {
            view.setImageBitmap(saved);
        } else if (fromServer && user != null && !TextUtils.isEmpty(user.getHeadImg())) {
            ImageCacheManager.getInstance().getImageLoader(false)
                    .get(user.getHeadImg(), ImageLoader.getImageListener(view, 0, 0));
        }
    }

    private static Bitmap decode(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A news title as plain text: tags and entities such as "&amp;quot;" resolved. */
    public static String formatText(String text) {
        return text == null ? "" : Html.fromHtml(text).toString().trim();
    }

    /** The index of the first item of a page counted from 1, 10 items a page. */
    public static int getStartIndex(int page) {
        return (page - 1) * PAGE_SIZE;
    }

    public static int calcPageCount(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }

    public static boolean isNotPhoneNumber(String text) {
        return !StringUtils.isPhoneNumber(text);
    }

    /** True on screens at least 400dp across, where the widget uses larger text. */
    public static boolean isLargeScreen() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 400;
    }

    /** 6 to 16 letters or digits. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    public static void hideSoftKeyboard(Activity activity) {
        NetworkUtils.hideKeyboard(activity);
    }

    public static int dpToPx(int dp, Context context) {
        return NetworkUtils.dpToPx(context, dp);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** The bitmap compressed and in Base64, as it is saved in the preferences. */
    public static String bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        return Base64.encodeToString(compressBitmap(bitmap, format), Base64.NO_WRAP);
    }
}
