/*
 * Reads and changes the device toggles for Wi-Fi, mobile data, auto-rotate and automatic
 * brightness. Reads come from WifiManager, from system settings or from a ConnectivityManager
 * method looked up by name. On Android 5.0 and later, mobile data cannot be set here, so a data
 * settings screen chosen by manufacturer and SDK level is opened instead. On Android 6.0 and
 * later, writing a system setting first requires the WRITE_SETTINGS grant; without it the grant
 * screen is opened and nothing is written.
 */
package com.taldalia.avatar.cardpool.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 通讯设置帮助类
 */
public class NetworkSettingsHelper {

    /**
     * 查看wifi是否开启
     *
     * @param context
     * @return
     */
    public static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 开启或关闭wifi
     *
     * @param on
     * @param context
     */
    public static void setWifiOn(boolean on, Context context) {
        WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The boolean returned by setWifiEnabled is discarded, so a refused change shows up only
        // when isWifiOn is read again.
        localWifiManager.setWifiEnabled(on);
    }

    /**
     * 是否已开启移动数据
     *
     * @param context
     * @return
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean enabled = false;
        // Airplane mode counts as data off, whatever the stored data switch says.
        if (isAirplaneModeOn(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From 5.0 the "mobile_data" global setting is read, where 1 means on; a missing key
            // reads as 0, which means off.
            enabled = Settings.Global.getInt(context.getContentResolver(),
                    "mobile_data", 0) == 1;
        } else {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class managerClass = manager.getClass();
            Method getMobileDataEnabledMethod = null;
            try {
                // Below 5.0 the state comes from a getMobileDataEnabled method looked up by name.
                // Any failure is logged and leaves the result false.
                getMobileDataEnabledMethod = managerClass.getMethod("getMobileDataEnabled");
                enabled = (Boolean) getMobileDataEnabledMethod.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * 开启或关闭移动数据
     *
     * @param on
     * @param context
     */
    public static void setMobileDataEnabled(boolean on, Context context) {
        // Android 5.0及以上直接跳到数据设置界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The on flag is ignored on this path; the user changes the switch on the opened
            // screen.
            openDataSettings(context);
        } else {
            try {
                ConnectivityManager manager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Class managerClass = manager.getClass();
                // Reflective setter for releases before 5.0. If the method is missing or the call
                // fails, the settings screen is opened as a fallback.
                Method setMobileDataEnabledMethod = managerClass.getMethod(
                        "setMobileDataEnabled", boolean.class);
                setMobileDataEnabledMethod.invoke(manager, on);
            } catch (Exception e) {
                // 移动数据开关不兼容的机型，直接跳到设置面板
                openDataSettings(context);
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private static boolean isAirplaneModeOn(Context context) {
        // Any nonzero AIRPLANE_MODE_ON value counts as on, and a missing key reads as 0.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * 自动旋转是否开启（屏幕方向未锁定）
     *
     * @param context
     * @return
     */
    public static boolean isAutoRotateEnabled(Context context) {
        // Returns true when ACCELEROMETER_ROTATION is 1, i.e. auto-rotate is on. The default of 1
        // makes a failed read return true.
        int value = 1;
        try {
            value = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value == 1;
    }

    /**
     * on为true时开启自动旋转，否则锁定屏幕方向
     */
    public static void setAutoRotateEnabled(boolean on, Context context) {
        // on writes 1, which turns auto-rotate on.
        int value = on ? 1 : 0;
        // Android 6.0 需要WRITE_SETTINGS权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the grant, the app's own entry on the write-settings screen is opened and
            // the value is not written, so the call has to be repeated after the user grants it.
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK is required to start an activity from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                try {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Before 6.0 no runtime grant check is made; a failed write is logged and the setting
            // stays as it was.
            try {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 亮度是否为自动调整
     *
     * @param context
     * @return
     */
    public static boolean isAutoBrightnessEnabled(Context context) {
        // 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC and 0 is manual. A missing setting throws, the
        // exception is swallowed, and the default of 1 reports automatic.
        int value = 1;
        try {
            value = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
        return value == 1;
    }

    /**
     * 开启或关闭自动调节屏幕亮度
     *
     * @param on
     * @param context
     */
    public static void setAutoBrightnessEnabled(boolean on, Context context) {
        // 1 selects automatic brightness and 0 selects manual.
        int value = on ? 1 : 0;
        // Android 6.0 需要WRITE_SETTINGS权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same grant flow as setAutoRotateEnabled: without the grant, the screen is opened and
            // nothing is written.
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                try {
                    // 改变系统设置里面的值
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // 改变系统设置里面的值
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 数据设置匹配
    private static final int DATA_SETTINGS_XIAO_MI = 0;
    /**
     * These codes are returned by getDataSettingsVariant and switched on in openDataSettings; 2 is
     * not used as a code.
     */
    private static final int DATA_SETTINGS_XIAO_MI_JB = 1;
    private static final int DATA_SETTINGS_BUGGY = 3;
    private static final int DATA_SETTINGS_LL = 4;
    private static final int DATA_SETTINGS_AA = 5;
    private static final int DATA_SETTINGS_LLONLY = 6;
    private static final int DATA_SETTINGS_BBK = 7;
    private static final int DATA_SETTINGS_MEIZU = 8;

    /**
     * 打开数据设置页面，不同版本/不同系统界面跳转不同
     *
     * @param context
     */
    private static void openDataSettings(Context context) {
        // Three variants build and start their own intent and then return at once. The others only
        // choose a package and class, which are launched through the shared intent after the
        // switch.
        int settings = getDataSettingsVariant();
        String packageName = null;
        String className = null;
        try {
            switch (settings) {
                // Launches a vendor SIM settings activity by explicit component with ACTION_MAIN.
                case DATA_SETTINGS_LLONLY: {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(Intent.ACTION_MAIN);
                    settingsIntent.setComponent(new ComponentName(
                            "com.lenovo.simsettings",
                            "com.lenovo.simsettings.MobileNetworkSettings"));
                    context.startActivity(settingsIntent);
                    return;
                }
                case DATA_SETTINGS_BBK: {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(Intent.ACTION_MAIN);
                    settingsIntent.setComponent(new ComponentName(
                            "com.android.phone",
                            "com.android.phone.Settings"));
                    context.startActivity(settingsIntent);
                    return;
                }
                case DATA_SETTINGS_BUGGY: {
                    packageName = "com.android.phone";
                    className = "com.android.phone.MobileNetworkSettings";
                    break;
                }
                case DATA_SETTINGS_XIAO_MI: {
                    packageName = "com.android.phone";
                    className = "com.android.phone.MiuiMobileNetworkSettings";
                    break;
                }
                case DATA_SETTINGS_XIAO_MI_JB: {
                    packageName = "com.android.phone";
                    className = "com.android.phone.Settings";
                    break;
                }
                // Uses the platform's data roaming settings action with no explicit component, so
                // the system resolves the target.
                case DATA_SETTINGS_MEIZU: {
                    context.startActivity(new Intent(
                            Settings.ACTION_DATA_ROAMING_SETTINGS));
                    return;
                }
                case DATA_SETTINGS_AA: {
                    packageName = "com.android.settings";
                    className = "com.android.settings.Settings$DataUsageSummaryActivity";
                    break;
                }
                // Covers DATA_SETTINGS_LL, the only code without its own case; both names stay
                // null, so nothing is started.
                default: {
                    break;
                }
            }
            // If the explicit component does not exist, startActivity throws
            // ActivityNotFoundException, which the catch below logs.
            if (packageName != null && className != null) {
                Intent settingsIntent = new Intent(
                        Settings.ACTION_DATA_ROAMING_SETTINGS);
                settingsIntent.setComponent(new ComponentName(packageName,
                        className));
                context.startActivity(settingsIntent);
            }
        } catch (Exception e) {
            // Every failure, including a missing activity, ends here, and no screen opens.
            e.printStackTrace();
        }
    }

    private static int getDataSettingsVariant() {
        final int sdkVersion = Build.VERSION.SDK_INT;

        // Order matters: the first manufacturer string is matched before any SDK test, so that
        // maker never reaches the 5.0 branch; e.g. it gets DATA_SETTINGS_XIAO_MI_JB on SDK 15 and
        // DATA_SETTINGS_XIAO_MI on SDK 23. Manufacturer strings are compared exactly, case
        // included.
        if ("Xiaomi".equals(Build.MANUFACTURER)
                && sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return DATA_SETTINGS_XIAO_MI;
        } else if ("Xiaomi".equals(Build.MANUFACTURER)
                && sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return DATA_SETTINGS_XIAO_MI_JB;
        } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            if ("LENOVO".equals(Build.MANUFACTURER)) {
                return DATA_SETTINGS_LLONLY;
            } else if ("BBK".equals(Build.MANUFACTURER)
                    || "vivo".equals(Build.MANUFACTURER)) {
                return DATA_SETTINGS_BBK;
            } else if ("Meizu".equals(Build.MANUFACTURER)) {
                return DATA_SETTINGS_MEIZU;
            } else {
                return DATA_SETTINGS_AA;
            }
        } else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // SDK 14 to 20 gives DATA_SETTINGS_BUGGY, and anything older gives DATA_SETTINGS_LL.
            return DATA_SETTINGS_BUGGY;
        } else {
            return DATA_SETTINGS_LL;
        }
    }

}
