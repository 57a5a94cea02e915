/*
 * Reads the "showNavigationBar" system setting to tell whether the navigation bar is shown, and
 * watches that setting to report changes to a listener. It also works out whether the device has a
 * navigation bar at all, from a framework boolean resource that the "qemu.hw.mainkeys" system
 * property can override. It reads the navigation and status bar heights from internal framework
 * dimension resources through reflection. Call setListener before changes arrive, and pair
 * registerObserver with unregisterObserver.
 */
package com.taldalia.avatarlauncher.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 判断带有NavigationBar是否是显示的
 */
public class NavigationBarHelper {
    /**
     * Settings.System key. Only the exact value "hide" turns the bar off; any other value, or
     * none, counts as shown.
     */
    private static final String SETTING_KEY = "showNavigationBar";
    private static final String SHOW_VALUE = "show";
    private static final String HIDE_VALUE = "hide";
    private Context context;

    public NavigationBarHelper(Context context) {
        this.context = context;
    }

    public void registerObserver() {
        ContentResolver resolver = context.getContentResolver();
        // notifyForDescendants is true, so changes under this key's URI also trigger onChange on
        // the handler below.
        resolver.registerContentObserver(Settings.System.getUriFor(SETTING_KEY), true, observer);
    }

    public void unregisterObserver() {
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(observer);
    }

    /**
     * new Handler() binds to the Looper of the thread that builds this helper, so construct it on
     * a thread with a Looper (normally the main thread); observer callbacks run on that thread.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-reads the setting rather than using the change event, so the listener gets the
            // current value even when it did not change.
            boolean isShown = isShownSetting();
            if (listener != null) {
                listener.onVisibilityChanged(isShown);
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The base implementation forwards to onChange(boolean), so this path also reaches the
            // listener.
            super.onChange(selfChange, uri);
        }

        // Same parsing as isNavigationBarShown: null, empty or unknown values give true, and only
        // "hide" gives false.
        private boolean isShownSetting() {
            boolean isShown = true;
            ContentResolver resolver = context.getContentResolver();
            String value = Settings.System.getString(resolver, SETTING_KEY);
            if (!TextUtils.isEmpty(value)) {
                if (value.equals(HIDE_VALUE)) {
                    isShown = false;
                } else if (value.equals(SHOW_VALUE)) {
                    isShown = true;
                }
            }
            return isShown;
        }
    };

    private NavigationBarListener listener;

    public NavigationBarListener getListener() {
        return listener;
    }

    public void setListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    /**
     * Defaults to true, so a missing or unrecognised setting reports the bar as shown.
     */
    public boolean isNavigationBarShown() {
        boolean isShown = true;
        ContentResolver resolver = context.getContentResolver();
        String value = Settings.System.getString(resolver, SETTING_KEY);
        if (!TextUtils.isEmpty(value)) {
            if (value.equals(HIDE_VALUE)) {
                isShown = false;
            } else if (value.equals(SHOW_VALUE)) {
                isShown = true;
            }
        }
        return isShown;
    }

    public boolean hasNavigationBar() {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, and that counts as no
        // navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && res.getBoolean(id);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            // "1" means hardware keys, so no bar; "0" forces a bar; any other value leaves the
            // resource result.
            String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // keep the value from the resources
        }
        // A device with a bar defers to the user setting, so the result is true only when the bar
        // exists and is not hidden.
        if (hasNavigationBar) {
            return isNavigationBarShown();
        }
        return hasNavigationBar;
    }

    /**
     * Same detection as hasNavigationBar, but it ignores the show/hide setting.
     */
    public boolean isNavigationBarConfigured() {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && res.getBoolean(id);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // keep the value from the resources
        }
        return hasNavigationBar;
    }

    public int getNavigationBarHeight() {
        int barHeight = 0;
        try {
            // Reads the dimension's resource id from the internal R class. If any reflection step
            // fails, it logs the failure and leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("navigation_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            barHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return barHeight;
    }

    /**
     * Static, so callers need no helper instance. It returns 0 when the internal resource cannot
     * be resolved.
     */
    public static int getStatusBarHeight(Context c) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = c.getResources().getDimensionPixelSize(temp);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Called on the observer's handler thread each time the setting changes.
     */
    public interface NavigationBarListener {
        public void onVisibilityChanged(boolean isShown);
    }
}
