/*
 * Builds one device profile from the stored context on the first request and returns that same
 * instance on every later call.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;

/**
 * Holds the device profile of the app (LauncherApp.getDynamicGrid() and getDeviceHolder()).
 */
public class DynamicGrid {
    private final Context context;
    private DeviceProfile profile;

    public DynamicGrid(Context context) {
        this.context = context;
    }

    public DeviceProfile getDeviceProfile() {
        if (profile == null) {
            profile = new DeviceProfile(context);
        }
        return profile;
    }

    /**
     * Returns the same profile as getDeviceProfile; whichever getter runs first creates it.
     */
    public DeviceProfile getProfile() {
        return getDeviceProfile();
    }
}
