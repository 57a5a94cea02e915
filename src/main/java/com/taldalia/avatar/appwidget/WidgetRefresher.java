/*
 * Static senders that ask widget services to refresh. startWidgetUpdate starts a given class with
 * the caller's ids and the standard update action. The message, location, alarm and weather
 * senders look up every placed MainWindowProvider widget and start MainWindowService with all
 * those ids and a refresh action. They then post an Event on the default EventBus, the location
 * sender only on success. refreshEmpty only starts LocationService.
 */
package com.taldalia.avatar.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.service.LocationService;

public class WidgetRefresher {
    /**
     * providerClass is started as a service; BaseWidgetProvider passes the service class its
     * subclass returns.
     */
    public static void startWidgetUpdate(final Context context, final Class providerClass, final int[] appWidgetIds) {
        final Intent intent = new Intent(context, providerClass);
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.startService(intent);
    }

    public static void refreshMsgInfo(final Context context) {
        final ComponentName cn = new ComponentName(context.getApplicationContext(), (Class) MainWindowProvider.class);
        final int[] allWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(cn);
        // The service runs only when at least one main-window widget is placed; BaseWidgetService
        // would drop a request without ids anyway.
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            final Intent intent = new Intent(context.getApplicationContext(), (Class) MainWindowService.class);
            intent.putExtra("appWidgetIds", allWidgetIds);
            // Same text as ACTION_REFRESH_MSG_INFO, which MainWindowService handles by redrawing
            // the message list.
            intent.setAction("com.taldalia.avatar.appwidget.refresh.msgInfo");
            context.startService(intent);
        }

        // Posted whether or not a widget exists. The first Event argument is 0 here and in every
        // sender except a data-updating weather refresh.
        EventBus.getDefault().post(new Event(0, "com.taldalia.avatar.appwidget.refresh.msgInfo"));

    }

    /** A new location fix (LocationService), after which the widget and the card refresh. */
    public static void refreshEmpty(final Context context) {
        context.startService(new Intent(context, LocationService.class));
    }


    public static void notifyLocationResult(final Context context, final boolean isSuccess) {
        // The result is carried only by the action, location_done or location_fail; no other extra
        // is added.
        final String action = isSuccess ? "com.taldalia.avatar.appwidget.location_done" : "com.taldalia.avatar.appwidget.location_fail";
        final ComponentName cn = new ComponentName(context.getApplicationContext(), (Class) MainWindowProvider.class);
        final int[] allWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(cn);
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            final Intent intent = new Intent(context.getApplicationContext(), (Class) MainWindowService.class);
            intent.putExtra("appWidgetIds", allWidgetIds);
            intent.setAction(action);
            context.startService(intent);
        }

        // Only success is posted to EventBus; a failure reaches nothing but the widget service.
        if (isSuccess) {
            EventBus.getDefault().post(new Event(0, "com.taldalia.avatar.appwidget.location_done"));
        }
    }

    public static void refreshAlarmInfo(final Context context) {
        final ComponentName cn = new ComponentName(context.getApplicationContext(), (Class) MainWindowProvider.class);
        final int[] allWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(cn);
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            final Intent intent = new Intent(context.getApplicationContext(), (Class) MainWindowService.class);
            intent.putExtra("appWidgetIds", allWidgetIds);
            intent.setAction("com.taldalia.avatar.appwidget.refresh.alarmInfo");
            context.startService(intent);
        }

        EventBus.getDefault().post(new Event(0, "com.taldalia.avatar.appwidget.refresh.alarmInfo"));


    }

    public static void refreshWeatherInfo(final Context context, final boolean updateAppData) {

        final ComponentName cn = new ComponentName(context.getApplicationContext(), (Class) MainWindowProvider.class);
        final int[] allWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(cn);
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            final Intent intent = new Intent(context.getApplicationContext(), (Class) MainWindowService.class);
            intent.putExtra("appWidgetIds", allWidgetIds);
            String action = "com.taldalia.avatar.appwidget.refresh.weatherInfo";
            if (!updateAppData) {
                // Without app data the action becomes ".weatherInfo_widget", which matches
                // ACTION_REFRESH_WEATHER_WIDGET.
                action += "_widget";
            }
            intent.setAction(action);
            context.startService(intent);
        }
        // The Event carries 1 when app data should update and 0 otherwise, with the base weather
        // action either way.
        EventBus.getDefault().post(new Event(updateAppData ? 1 : 0, "com.taldalia.avatar.appwidget.refresh.weatherInfo"));
    }


}
