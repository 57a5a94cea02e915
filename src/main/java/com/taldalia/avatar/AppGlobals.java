package com.taldalia.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import base.utils.NetworkUtils;
import base.utils.location.LocationManager;

import com.taldalia.avatar.account.AccountStorage;
import com.taldalia.avatar.appcenter.untils.UserInfoCache;
import com.taldalia.avatar.appwidget.WidgetConstants;
import com.taldalia.avatar.appwidget.msgsetting.MsgSettingStore;
import com.taldalia.avatar.models.PushMsg;
import com.taldalia.avatar.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's session and config globals: the cached user, the ids and values sent with each
 * request, the analytics page names, and the push-message store that the notification service
 * fills and the widget shows.
 */
public class AppGlobals {

    public static boolean isRelease = !BuildConfig.DEBUG;
    public static String clientChannel = "default";
    /** Keys of outside services; none is shipped. */
    public static String sogouAppKeyA = "";
    public static String sogouAppKeyB = "";
    public static String apiKey = "";

    public static long lastCheckMillis;
    public static int failedPermissionCount;
    public static boolean cacheEnabled = true;
    public static long sixHoursMillis = 6L * 60 * 60 * 1000;
    public static int screenWidth;
    public static int screenHeight;

    /** Analytics page names. */
    public static String browserPageName = "BrowserPage";
    public static String CARD_BROWSER_PAGE = "CardBrowserPage";
    public static String newsPageName = "NewsPage";
    public static String searchPageName = "SearchPage";
    public static String weatherName = "WeatherPage";
    public static String weatherManagerName = "WeatherManagerPage";
    public static String citySearchForWeatherName = "CitySearchForWeatherPage";
    public static String hotCityForWeatherName = "HotCityForWeatherPage";

    public static class NewsQueueHolder {
        public static long lastNewsTime;
    }

    /** Newest first: the app's own messages and the captured notifications. */
    private static final ArrayList<PushMsg> pushMessages = new ArrayList<PushMsg>();

    private static String deviceId2;
    private static User cachedUser;
    private static boolean userLoaded;

    /**
     * The device id sent as "imei": the phone's IMEI once the phone permission allows reading it
     * (kept in the account store), else the stored one, else the id computed at start-up
     * (NetworkUtils.initDeviceId). Each failed read counts in
     * failedPermissionCount, which the permission helper uses to ask again.
     */
    public static synchronized String getDeviceId2() {
        if (deviceId2 != null) {
            return deviceId2;
        }
        Context context = AtController.appContext;
        String imei = null;
        try {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(imei)) {
            deviceId2 = imei;
            failedPermissionCount = 0;
            AccountStorage.saveImei(context, imei);
            return imei;
        }
        failedPermissionCount++;
        String stored = AccountStorage.loadImei(context);
        return !TextUtils.isEmpty(stored) ? stored : NetworkUtils.getUid();
    }

    /** The last known location, as the location manager keeps it. */
    public static double getLatitude() {
        return LocationManager.getInstance().getInfo().latitude;
    }

    public static double getLongitude() {
        return LocationManager.getInstance().getInfo().longitude;
    }

    public static String getAppVersionName() {
        try {
            PackageInfo info = AtController.appContext.getPackageManager()
                    .getPackageInfo(AtController.appContext.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
        }
        return BuildConfig.VERSION_NAME;
    }

    public static synchronized User getCachedUser() {
        if (!userLoaded && AtController.appContext != null) {
            cachedUser = AccountStorage.loadUser(AtController.appContext);
            userLoaded = true;
        }
        return cachedUser;
    }

    public static boolean isLoggedIn() {
        return getCachedUser() != null;
    }

    /** The signed-in user's id, sent as the session token; "" when signed out. */
    public static String getCachedUserId() {
        return getUserId();
    }

    public static String getUserId() {
        User user = getCachedUser();
        return user != null && user.getId() != null ? user.getId() : "";
    }

    public static String getEncodedCity() {
        return encode(LocationManager.getInstance().getInfo().city);
    }

    public static String getEncodedProvince() {
        return encode(LocationManager.getInstance().getInfo().province);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Keeps the user and writes it to the account store (commit: the callers' write-now flag). */
    public static synchronized void saveUser(User user, boolean commit) {
        cachedUser = user;
        userLoaded = true;
        AccountStorage.saveUser(AtController.appContext, user);
        UserInfoCache.saveUserInfo(user);
    }

    public static void updateUser(User user) {
        saveUser(user, true);
    }

    public static synchronized void cacheUserHeadImage(String headImg) {
        User user = getCachedUser();
        if (user != null) {
            user.setHeadImg(headImg);
            saveUser(user, true);
        }
    }

    public static synchronized void clearUserSession() {
        saveUser(null, true);
        AccountStorage.saveToken(AtController.appContext, null);
        lastCheckMillis = 0;
    }

    public static boolean isVipReductionEnabled() {
        return true;
    }

    public static boolean useAuthCheckV2() {
        return true;
    }

    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The messages to show, newest first, without those of apps the message filter turns off
     * (the app's own messages count under its package).
     */
    public static synchronized ArrayList<PushMsg> getPushMessages() {
        Map<String, Boolean> filter = MsgSettingStore.loadFilter(AtController.appContext);
        ArrayList<PushMsg> shown = new ArrayList<PushMsg>();
        for (PushMsg msg : pushMessages) {
            if (MsgSettingStore.isEnabled(filter, sourcePackage(msg))) {
                shown.add(msg);
            }
        }
        return shown;
    }

    private static String sourcePackage(PushMsg msg) {
        return msg.getSbn() != null ? msg.getSbn().getPackageName()
                : AtController.appContext.getPackageName();
    }

    /** Adds one of the app's own messages, in place of one with the same key. */
    public static synchronized void addPushMsg(Context context, PushMsg msg) {
        removePushMsg(msg);
        pushMessages.add(0, msg);
    }

    /**
     * Keeps a posted notification as a message when its app is one the widget follows
     * (WidgetConstants.allowedPackages) and the message filter allows it; an update replaces
     * the kept one. True when the list changed.
     */
    public static synchronized boolean addPushNotification(StatusBarNotification sbn, Context context) {
        String pkg = sbn.getPackageName();
        if (!WidgetConstants.allowedPackages.contains(pkg)
                || !MsgSettingStore.isEnabled(MsgSettingStore.loadFilter(context), pkg)) {
            return false;
        }
        PushMsg msg = new PushMsg();
        msg.setType(PushMsg.MSG_TYPE_NOTIFICATION);
        msg.setSbn(sbn);
        removePushMsg(msg);
        pushMessages.add(0, msg);
        return true;
    }

    /** Drops the message of a notification; true when one was kept. */
    public static synchronized boolean removePushNotification(StatusBarNotification sbn) {
        PushMsg msg = new PushMsg();
        msg.setType(PushMsg.MSG_TYPE_NOTIFICATION);
        msg.setSbn(sbn);
        return removeByKey(msg.getKey());
    }

    public static synchronized PushMsg findPushMsgByKey(String key) {
        for (PushMsg msg : pushMessages) {
            if (msg.getKey().equals(key)) {
                return msg;
            }
        }
        return null;
    }

    /** Drops the kept message with the key of this one (it may be a copy sent in an intent). */
    public static synchronized void removePushMsg(PushMsg msg) {
        removeByKey(msg.getKey());
    }

    private static boolean removeByKey(String key) {
        PushMsg kept = findPushMsgByKey(key);
        return kept != null && pushMessages.remove(kept);
    }
}
