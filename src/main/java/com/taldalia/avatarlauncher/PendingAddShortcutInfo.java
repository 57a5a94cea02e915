package com.taldalia.avatarlauncher;

import android.content.pm.ActivityInfo;

/**
 * A shortcut maker (an ACTION_CREATE_SHORTCUT activity) of the widget list, on its way onto the
 * home screen: placed, it is asked for its shortcut (Launcher.processShortcutFromDrop).
 */
public class PendingAddShortcutInfo extends PendingAddItemInfo {
    public ActivityInfo activityInfo;

    public PendingAddShortcutInfo(ActivityInfo info) {
        activityInfo = info;
    }
}
