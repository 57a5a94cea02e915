package com.taldalia.avatarlauncher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.taldalia.avatarlauncher.compat.UserHandleCompat;

/**
 * What the drop targets ask of the launcher beyond its views: system screens for a dropped item.
 */
public class LauncherController {
    private final Launcher launcher;

    public LauncherController(Launcher launcher) {
        this.launcher = launcher;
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
