package com.taldalia.avatar.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the runtime permission that a feature needs, as Utils.start*PermissionQueryActivity
 * names it: extras permission_module (the feature), permission_permission (the permission) and
 * permission_permission_name (its label). A grant goes on with what waited for it (the phone's id
 * after READ_PHONE_STATE, the location refresh after a location grant); a refusal that the system
 * will not ask again for points to the app's settings page.
 */
public class PermissionQueryActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : requestedPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            finish();
            return;
        }
        requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_PERMISSIONS);
    }

    /** The permissions this screen asks for. */
    protected String[] requestedPermissions() {
        return new String[] {getIntent().getStringExtra(Utils.PERMISSION_PERMISSION)};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        boolean refusedForGood = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onGranted(permissions[i]);
            } else if (!Utils.shouldShowRequestPermissionRationale(this, permissions[i])) {
                refusedForGood = true;
            }
        }
        if (refusedForGood) {
            Utils.gotoPermmisonSysSetting(this,
                    getIntent().getStringExtra(Utils.PERMISSION_MODULE),
                    getIntent().getStringExtra(Utils.PERMISSION_PERMISSION_NAME));
        } else {
            finish();
        }
    }

    private void onGranted(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            Utils.doWhenUserAcceptImei();
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            Utils.doWhenUserAcceptLoc(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
