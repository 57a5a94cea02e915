/*
 * Reports an action code for a package and supplies a package name.
 */
package com.taldalia.avatar.appcenter.view;

public interface AppActionCallback {
    void onItemAction(int actionVal, String pkgName);

    String getAppPkgName();
}
