/*
 * Base IntentService for widget updates, handling one request at a time. Each request must carry
 * widget ids in the "appWidgetIds" extra. onHandleIntent stores those ids and the AppWidgetManager
 * in fields, then offers the intent to handleCustomAction. If the subclass declines, the
 * refresh-data, refresh-widget and standard update actions call onRefreshData(true),
 * onRefreshData(false) and updateWidgets. Click helpers build PendingIntents that open the agent
 * activity.
 */
package com.taldalia.avatar.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.taldalia.avatar.AtActivityManager;

/**
 * 桌面Widget的基础更新类。本类是IntentService，在工作线程中依次处理更新请求；
 * 逻辑分为数据刷新和界面更新，由子类实现。
 */
public abstract class BaseWidgetService extends IntentService {
    /**
     * Overwritten by each request before any subclass callback runs, so callbacks see that
     * request's ids.
     */
    protected int[] appWidgetIds;

    protected AppWidgetManager appWidgetManager;

    private Class<?> providerClass;

    public BaseWidgetService(final String name) {
        super(name);
    }

    protected abstract Class<?> getProviderClass();

    protected abstract void onRefreshData(boolean refreshAllWidgets);

    protected abstract boolean handleCustomAction(Intent intent);

    protected abstract void updateWidgets();

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            this.appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
            // A null or empty id array ends the request here, so no subclass method runs.
            if (this.appWidgetIds == null || this.appWidgetIds.length == 0) {
                Log.d("CardWidget", "CardWidget: onHandleIntent:allWidgetIds:nullllll");
            } else {
                this.providerClass = this.getProviderClass();
                this.appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
                // A true result means the subclass consumed the action, and the standard actions
                // below are not checked.
                if (this.handleCustomAction(intent)) {
                    Log.d("CardWidget", "CardWidget: onHandleIntent:" + intent.getAction() + ",allWidgetIds:" + ((this.appWidgetIds != null) ? Integer.valueOf(this.appWidgetIds.length) : null));
                } else {
                    final String action = intent.getAction();
                    Log.d("CardWidget", "CardWidget: onHandleIntent:" + action + ",allWidgetIds:" + ((this.appWidgetIds != null) ? Integer.valueOf(this.appWidgetIds.length) : null));
                    if ("com.taldalia.avatar.appwidget.refresh.data".equals(action)) {
                        this.onRefreshData(true);
                    } else if ("com.taldalia.avatar.appwidget.refresh.widget".equals(action)) {
                        this.onRefreshData(false);
                    } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                        this.updateWidgets();
                    }
                }
            }
        }
    }

    protected PendingIntent createAgentPendingIntent(final int appWidgetId, final String val, final Uri data) {
        final Intent intent = AtActivityManager.getAgentIntent(this, val);
        intent.putExtra("appWidgetId", appWidgetId);
        if (data != null) {
            intent.setData(data);
        }
        // PendingIntents are matched by Intent.filterEquals, which ignores extras, so clicks that
        // differ only in appWidgetId resolve to one shared PendingIntent. Only compared fields,
        // such as the data Uri, tell them apart.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    protected PendingIntent createAgentPendingIntent(final int appWidgetId, final String val) {
        return this.createAgentPendingIntent(appWidgetId, val, (Uri)null);
    }
}
