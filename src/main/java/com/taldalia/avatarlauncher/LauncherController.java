package com.taldalia.avatarlauncher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.taldalia.avatarlauncher.compat.UserHandleCompat;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;

/**
 * What the drop targets ask of the launcher beyond its views: system screens for a dropped item,
 * the open folder and clone panel, a clone's home-screen shortcut.
 */
public class LauncherController {
    /** The launcher whose drop targets made the last controller. */
    private static Launcher sLauncher;
    private final Launcher launcher;

    public LauncherController(Launcher launcher) {
        this.launcher = launcher;
        sLauncher = launcher;
    }

    /** "add": puts a home-screen shortcut of the clone in the first vacant cell. */
    public static void handleshortcut(ApkItem item, String action) {
        if ("add".equals(action)) {
            ShortcutInfo shortcut = new ShortcutInfo();
            shortcut.title = item.getTitle();
            shortcut.intent = item.getIntent(sLauncher);
            shortcut.setIcon(item.getIcon(sLauncher));
            sLauncher.addToFirstVacantCell(shortcut);
        }
    }

    public static boolean isAllMultiAppViewOpen() {
        return sLauncher != null && sLauncher.isAllMultiAppShown();
    }

    public static boolean isFolderHolderOpen() {
        return sLauncher != null && sLauncher.isFolderHolderOpen();
    }

    public static void closeFolder(boolean animate) {
        sLauncher.closeFolder(animate);
    }

    /** Opens the system's details page of the app (one user's apps only, as the host has). */
    public void startApplicationDetailsActivity(ComponentName componentName, UserHandleCompat user) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", componentName.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            launcher.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
