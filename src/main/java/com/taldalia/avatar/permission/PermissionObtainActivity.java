package com.taldalia.avatar.permission;

/**
 * Asks for the several permissions of a feature at once (Utils.startSearchPermissionQueryActivity:
 * permission_permission is a String[], e.g. Utils.mChecksPermissions for the search's contacts and
 * phone), as PermissionQueryActivity asks for one.
 */
public class PermissionObtainActivity extends PermissionQueryActivity {

    @Override
    protected String[] requestedPermissions() {
        return getIntent().getStringArrayExtra(Utils.PERMISSION_PERMISSION);
    }
}
