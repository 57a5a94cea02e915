/*
 * Holds one app or shortcut item's launch intent, the ActivityInfo behind it, a few flags and a
 * lazily filled icon, on top of ItemInfo's fields. The activity constructor and setActivity build
 * a MAIN/LAUNCHER intent and keep componentName in step with it. getIcon asks the IconCache by
 * intent the first time. onAddToDatabase writes the intent as a URI string.
 */
package com.taldalia.avatarlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

/**
 * An app or shortcut icon: the intent it starts and its icon.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public ActivityInfo activityInfo;
    public boolean customIcon;
    public int flags;
    public boolean inFolder;
    public boolean isFormVa;
    public CharSequence realName;
    /**
     * Both start at -1, below any cell index.
     */
    public int vaTargetCellX = -1;
    public int vaTargetCellY = -1;
    protected Bitmap mIcon;

    public ShortcutInfo() {
        // Items made this way are shortcuts; the ActivityInfo constructor makes an application
        // item instead.
        itemType = ITEM_TYPE_SHORTCUT;
    }

    /** An application item that starts the given launcher activity. */
    public ShortcutInfo(ActivityInfo info) {
        itemType = ITEM_TYPE_APPLICATION;
        activityInfo = info;
        // NEW_TASK with RESET_TASK_IF_NEEDED starts the app in its own task, bringing an existing
        // task forward rather than stacking on the caller's task.
        setActivity(new ComponentName(info.packageName, info.name),
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public Intent getIntent() {
        return intent;
    }

    public ComponentName getComponentName() {
        // Without an intent the stored componentName answers; otherwise the intent's component
        // wins, even when it is null.
        return intent == null ? componentName : intent.getComponent();
    }

    /** Makes the launch intent (MAIN/LAUNCHER) of the given activity. */
    public final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        // setFlags replaces any flags rather than adding to them.
        intent.setFlags(launchFlags);
        componentName = className;
    }

    public void setComponentName(ComponentName name) {
        componentName = name;
        if (intent == null) {
            // When none exists yet, a bare intent carrying only the component is made.
            intent = new Intent();
        }
        intent.setComponent(name);
    }

    public void setIcon(Bitmap b) {
        mIcon = b;
    }

    /** The icon, taken from the cache the first time. */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null) {
            // If the cache returns null, mIcon stays null and the next call asks again.
            updateIcon(iconCache);
        }
        return mIcon;
    }

    public void updateIcon(IconCache iconCache) {
        mIcon = iconCache.getIcon(intent);
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        // toUri(0) stores the intent as a string; with no intent the column gets null.
        values.put(LauncherSettings.FavoritesContract.INTENT, intent == null ? null : intent.toUri(0));
    }
}
