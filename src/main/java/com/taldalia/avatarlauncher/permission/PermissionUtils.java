/*
 * Wraps Android runtime permission checks and a bulk request for the launcher's permissions. Every
 * check first calls isRuntimePermissionRequired. Below Android 6.0 (API 23), permissions are
 * granted at install time, so each has-method returns true without querying.
 */
package com.taldalia.avatarlauncher.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Runtime permissions exist from API 23 (Android 6.0) onward.
     */
    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasReadSmsPermission(Context context) {
        return !isRuntimePermissionRequired() || context.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadCallLogPermission(Context context) {
        return !isRuntimePermissionRequired() || context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadCalendarPermission(Context context) {
        return !isRuntimePermissionRequired() || context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests, in a single call, only those of the six listed permissions that are not yet
     * granted. Nothing happens below API 23, when all are already granted, or when context is not
     * an Activity. The outcome arrives in the activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static void requestAllPermissions(Context context, int requestCode) {
        if (isRuntimePermissionRequired()) {
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            String[] permissions = new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA
            };
            
            for (String perm : permissions) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(perm);
                }
            }
            
            if (permissionsToRequest.size() > 0) {
                String[] permArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                if (context instanceof android.app.Activity) {
                    ((android.app.Activity) context).requestPermissions(permArray, requestCode);
                }
            }
        }
    }

    public static boolean hasCameraPermission(Context context) {
        return !isRuntimePermissionRequired() || context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
