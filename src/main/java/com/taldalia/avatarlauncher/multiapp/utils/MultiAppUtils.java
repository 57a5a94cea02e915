/*
 * Helper methods for the multi-app feature: feature switches, lock-info storage in private
 * SharedPreferences, parsing of the virtual-launch extras on an Intent, conversion of strings to
 * ComponentName, themed icon loading, and checks on flag bits and timestamps. They share no state
 * beyond MultiAppConstants and the LauncherApp singleton.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.taldalia.avatarlauncher.AppConfig;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.ThemeManager;
import com.taldalia.avatarlauncher.compat.UserHandleCompat;

import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.ENABLED;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.EXTRA_URI;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.EXTRA_USER_ID;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.FLAG_EIGHT;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.FLAG_FOUR;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.FLAG_ONE;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.FLAG_TWO;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.FLAG_TWO_ALT;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.LOCK_INFO_KEY;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.LOCK_INFO_PREFS;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.MODE_A;
import static com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants.ONE_WEEK_MILLIS;

public class MultiAppUtils {

    public static boolean isEnabledFlag() {
        return ENABLED;
    }

    /**
     * isDisabledFeature always returns false and isEnabledFeature always returns true, regardless
     * of ENABLED.
     */
    public static boolean isDisabledFeature() {
        return false;
    }
    
    public static boolean isEnabledFeature() {
        return true;
    }

    public static String getLockInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_INFO_PREFS, Context.MODE_PRIVATE);
        return sp.getString(LOCK_INFO_KEY, null);
    }

    public static void saveLockInfo(Context context, String lockInfo) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOCK_INFO_KEY, lockInfo);
        // commit writes synchronously, so the value is on disk when this method returns.
        editor.commit();
    }


    public static int getUserId(Intent intent) {
        // Returns -1 when the intent carries no user id extra.
        return intent.getIntExtra(EXTRA_USER_ID, -1);
    }

    /**
     * 获取参数uri中的指定参数值
     * @param intent
     * @param name
     * @return
     */
    public static String getUriParamValue(Intent intent, String name) {
        // Example: with the extra "pkg=a;user=3" and name "user", scanning runs from the last part
        // to the first, "user=3" matches, and "3" is returned. Matching is by prefix, so "user"
        // also matches "user_id=5". Splitting on "=" keeps only the second piece, so "k=a=b"
        // yields "a". A matching part with no value is skipped and earlier parts are still
        // checked. Null is returned when the extra or a match is missing.
        String ret = null;
        String uri = intent.getStringExtra(EXTRA_URI);
        if (uri != null) {
            String[] uriParts = uri.split(";");
            for (int i=uriParts.length-1; i >= 0; --i) {
                String item = uriParts[i];
                if (item.startsWith(name)) {
                    String[] parts = item.split("=");
                    if (parts != null && parts.length >= 2) {
                        ret = parts[1];
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Example: ("Clone", 0) gives "Clone1", while index -1 returns the name unchanged.
     */
    public static String appendIndexSuffix(String name, int index) {
        if (index != -1) {
            String idx = String.valueOf(index + 1);
            StringBuffer sb = new StringBuffer(name);
            sb.append(idx);
            return sb.toString();
        }
        return name;
    }

    /**
     * Applies the same last-to-first, prefix-matching rules as getUriParamValue, but works on a
     * raw string instead of an Intent extra.
     */
    public static String getParamValue(String uri, String name) {
        String ret = null;
        if (uri != null) {
            String[] uriParts = uri.split(";");
            for (int i=uriParts.length-1; i >= 0; --i) {
                String item = uriParts[i];
                if (item.startsWith(name)) {
                    String[] parts = item.split("=");
                    if (parts != null && parts.length >= 2) {
                        ret = parts[1];
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True only when the intent names a component inside this app's own package and also carries
     * the EXTRA_URI extra.
     */
    public static boolean isVirtualUriIntent(Intent intent) {
        boolean ret = false;
        ComponentName component = intent.getComponent();
        if (component != null) {
            String pkg = component.getPackageName();
            if (pkg != null && pkg.equals(LauncherApp.getInstance().getAppContext().getPackageName())) {
                String uri = intent.getStringExtra(EXTRA_URI);
                if (uri != null) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Example: "com.a/.Main" gives ComponentName("com.a", "com.a.Main"), and "com.a/com.b.Main"
     * keeps the class as written. A string without "/" returns null.
     */
    public static ComponentName toComponentName(String str) {
        String[] parts = str.split("/");
        if (parts.length >= 2 && parts[0] != null && parts[1] != null) {
            String className = parts[1].startsWith(".") ? (parts[0] + parts[1]) : parts[1];
            return new ComponentName(parts[0], className);
        }
        return null;
    }

    /**
     * Falls back step by step: the package's own icon, or the icon cache's default icon if the
     * lookup fails or the bitmap cannot be made. The result is then passed through ThemeManager,
     * so the caller gets a themed bitmap.
     */
    public static Bitmap loadAppIcon(Context context, String pkg, String title) {
        Bitmap bmp = null;
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            drawable = info.loadIcon(pm);
        } catch (Exception e) {}
        if (drawable != null) {
            bmp = LauncherUtilities.createIconBitmap(drawable, context);
        }
        if (bmp == null) {
            bmp = LauncherApp.getInstance().getIconCache().getDefaultIcon(UserHandleCompat.current());
        }
        if (bmp != null) {
            bmp = ThemeManager.getInstance().getAppIcon(bmp, pkg, title, false);
        }
        return bmp;
    }

    /**
     * True when bit 0 or bit 1 is set. Example: 6 gives true because 6 & 2 = 2, and 4 gives false.
     */
    public static boolean hasLowFlagBits(int flag) {
        boolean ret = false;
        if ((flag & FLAG_ONE) + (flag & FLAG_TWO_ALT) != 0) {
            ret = true;
        }
        return ret;
    }

    public static AppConfig getConfig() {
        return LauncherApp.getInstance().getAppConfig();
    }

    /**
     * The comparison is strict, so exactly one week returns false, and a time in the future gives
     * a negative duration and also false.
     */
    public static boolean isOlderThanWeek(long time) {
        long now = System.currentTimeMillis();
        long dur = now - time;
        if (dur > ONE_WEEK_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Bit 4 is checked before bit 8, so flags 12 give 3. Flags 8 give 2, and flags with neither
     * bit set give MODE_A, which is 1.
     */
    public static int getModeFromFlags(int flags) {
        int ret = MODE_A;
        if ((flags & FLAG_FOUR) > 0) {
            ret = 3;
        } else if ((flags & FLAG_EIGHT) > 0) {
            ret = FLAG_TWO;
        }
        return ret;
    }

}
