package com.taldalia.avatarlauncher.multiapp.model;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * List row holding a package's info together with its label and icon already loaded.
 */
public class NetAppData extends ListItemData {

    public PackageInfo mAppPkgInfo;
    public String mAppLabel;
    public Drawable mAppIcon;

}
