/*
 * Holds the action strings, click values and time spans shared by the widget provider, service,
 * refresher and click activity. It also holds the package tables that decide how notifications are
 * recognized. A static block maps the instant-messaging packages to icons. initPackageLists must
 * be called with a Context to add the phone, SMS, default-SMS, email and calendar packages to
 * allowedPackages and packageIconMap. isSmsPackage reads defaultSmsPackage, which only
 * initPackageLists sets.
 */
package com.taldalia.avatar.appwidget;

import android.content.Context;
import android.os.Build;

import base.utils.AppUtils;

import com.taldalia.avatar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WidgetConstants {

    public static final String ACTION_SEARCH = "com.taldalia.avatar.SEARCH";
    /**
     * IntentActivity compares these click actions with equals to open date settings, the calendar
     * or alarms.
     */
    public static final String ACTION_CLICK_CLOCK = "clickClock";
    public static final String ACTION_CLICK_DATE = "clickDate";
    public static final String ACTION_CLICK_ALARM = "clickAlarm";
    public static final String ACTION_ASSIST = "android.intent.action.ASSIST";
    public static final String ACTION_REFRESH_USER_INFO = "com.taldalia.avatar.appwidget.refresh.userInfo";
    /**
     * Sent by WidgetRefresher.refreshMsgInfo; MainWindowService redraws the message list for it.
     */
    public static final String ACTION_REFRESH_MSG_INFO = "com.taldalia.avatar.appwidget.refresh.msgInfo";
    public static final String ACTION_REFRESH_WEATHER_INFO = "com.taldalia.avatar.appwidget.refresh.weatherInfo";
    /**
     * Sent by WidgetRefresher.refreshAlarmInfo; MainWindowService redraws only the alarm text.
     */
    public static final String ACTION_REFRESH_ALARM_INFO = "com.taldalia.avatar.appwidget.refresh.alarmInfo";
    /**
     * Equals ACTION_REFRESH_WEATHER_INFO plus "_widget", which is the action refreshWeatherInfo
     * builds when app data is not updated.
     */
    public static final String ACTION_REFRESH_WEATHER_WIDGET = "com.taldalia.avatar.appwidget.refresh.weatherInfo_widget";
    public static final String ACTION_WEATHER_INFO_DONE = "com.taldalia.avatar.appwidget.refresh.weatherInfo.done";
    public static final String ACTION_LOCATION_DONE = "com.taldalia.avatar.appwidget.location_done";
    public static final String ACTION_LOCATION_FAIL = "com.taldalia.avatar.appwidget.location_fail";
    public final static String ACTION_WEATHER_ALARM_AM = "com.taldalia.avatar.appwidget.weather_alarm_am";
    public final static String ACTION_WEATHER_ALARM_PM = "com.taldalia.avatar.appwidget.weather_alarm_pm";
    public final static String ACTION_WEATHER_ALARM_FAIL_RETRY = "com.taldalia.avatar.appwidget.weather_alarm_fail_retry";
    public final static String ACTION_LOC_SERVICE_ALARM = "com.taldalia.avatar.appwidget.loc_service_alarm";
    public final static String ACTION_CHANGE_MAINPAGE_STYLE = "com.taldalia.avatar.appwidget.change_mainpage_style";
    /**
     * BaseWidgetService compares the same text literally. It calls onRefreshData(true) for this
     * action and onRefreshData(false) for ACTION_REFRESH_WIDGET.
     */
    public static final String ACTION_REFRESH_DATA = "com.taldalia.avatar.appwidget.refresh.data";
    public static final String ACTION_REFRESH_WIDGET = "com.taldalia.avatar.appwidget.refresh.widget";
    /**
     * Spans are in milliseconds: 3600000 is 60 × 60 × 1000 (one hour), 604800000 is 7 × 24 hours,
     * and 1800000 is 30 minutes. ALARM_INTERVAL_MILLIS equals one hour.
     */
    public static final long HOUR_MILLIS = 3600000L;
    public static final long WEEK_MILLIS = 604800000L;
    public static final long HALF_HOUR_MILLIS = 1800000L;
    public static final long ALARM_INTERVAL_MILLIS = 3600000L;

    public final static String VALUE_SEARCH = "search";
    public static final String VALUE_WEATHER_DETAIL = "weatherDetail";
    /**
     * Used as a prefix: rows send "checkNotificationMsg.<key>" and IntentActivity matches it with
     * startsWith. VALUE_CHECK_PUSH_MSG works the same way.
     */
    public static final String VALUE_CHECK_NOTIFICATION_MSG = "checkNotificationMsg";
    public static final String VALUE_MORE_SHARES = "moreShares";
    public static final String VALUE_CHECK_PUSH_MSG = "checkPushMsg";
    /**
     * The first entry depends on the platform: "com.android.phone" up to API 19, and the ".nouse"
     * name from API 20 on.
     */
    public static final String[] PHONE_PACKAGES = new String[]{
            Build.VERSION.SDK_INT <= 19 ? "com.android.phone" : "com.android.phone.nouse", "com.taldalia.phone", "com.android.server.telecom"};
    public static final String[] SMS_PACKAGES = new String[]{
            "com.android.mms", "com.taldalia.message"};
    public static final String[] EMAIL_PACKAGES = new String[]{
            "com.android.email", "com.taldalia.email"};

    public static final String[] CALENDAR_PACKAGES = new String[]{
            "com.android.calendar", "com.taldalia.calendar"};
    /**
     * Order matters, because the static block below maps icons by index 0 to 5.
     */
    public static final String[] IM_PACKAGES = new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.qzone", "im.yixin","com.immomo.momo"};
    /**
     * Set by initPackageLists only when the default SMS app had no icon yet; isSmsPackage then
     * also accepts it.
     */
    public static String defaultSmsPackage;
    /**
     * Each initPackageLists call appends, so calling it twice duplicates entries.
     */
    public static ArrayList<String> allowedPackages = new ArrayList<String>();
    /**
     * Maps a package name to a drawable id. MainWindowService uses it to choose a row icon and,
     * for icon_phone and icon_calendar, the fallback text. Later puts overwrite earlier ones.
     */
    public static final Map<String, Integer> packageIconMap = new HashMap<String, Integer>();

    static {
        packageIconMap.put(IM_PACKAGES[0], R.drawable.icon_wechat);
        packageIconMap.put(IM_PACKAGES[1], R.drawable.icon_qq);
        packageIconMap.put(IM_PACKAGES[2], R.drawable.icon_weibo);
        packageIconMap.put(IM_PACKAGES[3], R.drawable.icon_qq_space);
        packageIconMap.put(IM_PACKAGES[4], R.drawable.icon_yixin);
        packageIconMap.put(IM_PACKAGES[5], R.drawable.icon_momo);
    }

    public static ArrayList<String> trackedPackages = new ArrayList<String>();
    public static ArrayList<String> ignoredPackages = new ArrayList<String>();

    public static void initPackageLists(Context context) {
        for (int i = 0; i < PHONE_PACKAGES.length; i++) {
            String key = PHONE_PACKAGES[i];
            allowedPackages.add(key);
            packageIconMap.put(key, R.drawable.icon_phone);
        }

        for (int i = 0; i < SMS_PACKAGES.length; i++) {
            String key = SMS_PACKAGES[i];
            allowedPackages.add(key);
            packageIconMap.put(key, R.drawable.icon_sms);
        }

        String defaultSms = AppUtils.getDefaultSmsPackage(context);
        // Phone and SMS packages are mapped first. A default SMS app that is already listed, such
        // as "com.android.mms", therefore leaves defaultSmsPackage null and keeps its existing
        // entry.
        if (defaultSms != null && packageIconMap.get(defaultSms) == null) {
            defaultSmsPackage = defaultSms;
            allowedPackages.add(defaultSms);
            packageIconMap.put(defaultSms, R.drawable.icon_sms);
        }

        // IM packages are only allowed here; their icons come from the static block.
        for (int i = 0; i < IM_PACKAGES.length; i++) {
            String key = IM_PACKAGES[i];
            allowedPackages.add(key);
        }

        for (int i = 0; i < EMAIL_PACKAGES.length; i++) {
            String key = EMAIL_PACKAGES[i];
            allowedPackages.add(key);
            packageIconMap.put(key, R.drawable.icon_phone);
        }
        for (int i = 0; i < CALENDAR_PACKAGES.length; i++) {
            String key = CALENDAR_PACKAGES[i];
            allowedPackages.add(key);
            packageIconMap.put(key, R.drawable.icon_calendar);
        }


    }

    /**
     * Returns true for a listed SMS package or the recorded default SMS app; null input gives
     * false.
     */
    public static boolean isSmsPackage(String packagename) {
        boolean result = false;

        for (int i = 0; i < SMS_PACKAGES.length; i++) {
            if (SMS_PACKAGES[i].equals(packagename)) {
                result = true;
                break;
            }
        }

        if (defaultSmsPackage != null && defaultSmsPackage.equals(packagename)) {
            result = true;
        }
        return result;
    }
}
