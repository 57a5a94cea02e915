/*
 * Describes one widget on the home screen: the provider it came from, its current and minimum cell
 * spans, the bound host view and the widget id that is saved with the item.
 */
package com.taldalia.avatarlauncher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * A widget item: its provider, its cell span and the bound host view.
 */
public class LauncherAppWidgetInfo extends PendingAddItemInfo {
    public AppWidgetProviderInfo providerInfo;
    public AppWidgetHostView boundWidget;
    public Bundle bindOptions;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public int previewImage;
    /**
     * Stays -1 until a widget id is assigned; the model sets it from the favorites row it reads.
     */
    public int appWidgetId = -1;

    public LauncherAppWidgetInfo(AppWidgetProviderInfo info, String mimeType, Parcelable data) {
        itemType = ITEM_TYPE_APPWIDGET;
        providerInfo = info;
        componentName = info.provider;
        previewImage = info.previewImage;
    }

    /**
     * The copy gets its own Bundle of bind options but shares the provider and the host view, and
     * its widget id starts again at -1.
     */
    public LauncherAppWidgetInfo(LauncherAppWidgetInfo other) {
        itemType = other.itemType;
        providerInfo = other.providerInfo;
        componentName = other.componentName;
        previewImage = other.previewImage;
        spanX = other.spanX;
        spanY = other.spanY;
        minSpanX = other.minSpanX;
        minSpanY = other.minSpanY;
        bindOptions = other.bindOptions == null ? null : new Bundle(other.bindOptions);
        boundWidget = other.boundWidget;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        // Saving the id lets the next load ask the system for this widget's provider again.
        values.put(LauncherSettings.FavoritesContract.APPWIDGET_ID, appWidgetId);
    }
}
