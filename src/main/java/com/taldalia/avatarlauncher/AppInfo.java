package com.taldalia.avatarlauncher;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

/**
 * An installed launchable app as the package manager reports it.
 */
public class AppInfo extends ItemInfo {
    public ActivityInfo activityInfo;

    public AppInfo(ActivityInfo info, CharSequence label) {
        itemType = ITEM_TYPE_APPLICATION;
        activityInfo = info;
        componentName = new ComponentName(info.packageName, info.name);
        title = label;
    }

    /** The home-screen item that starts this app. */
    public ShortcutInfo makeShortcut() {
        ShortcutInfo s = new ShortcutInfo(activityInfo);
        s.title = title;
        s.realName = title;
        return s;
    }
}
