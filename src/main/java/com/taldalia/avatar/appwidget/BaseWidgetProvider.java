/*
 * Base home-screen widget provider: each update starts the service class a subclass returns,
 * passing the widget ids with the standard update action, and every broadcast holds a wake lock
 * for up to 2000 ms before normal dispatch.
 */
package com.taldalia.avatar.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.taldalia.avatar.AtController;

/**
 * 桌面Widget的基础类。onUpdate时启动子类指定的服务来更新Widget，接收广播时短暂持有wake lock。
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        WidgetRefresher.startWidgetUpdate(context, this.getProviderClass(), appWidgetIds);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AtController.getWakeLock().acquire(2000L);
        super.onReceive(context, intent);
    }
    
    protected abstract Class getProviderClass();
}
