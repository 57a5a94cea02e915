/*
 * List row holding an installable app's package details; its one method resolves an icon from the
 * stored PackageInfo first, then by package name, then the system default activity icon.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AddAppData extends ListItemData {

    public PackageInfo mAppPkgInfo;
    public String mPackageName;
    public String mAppLabel;
    public String mAppTip;
    public String mVersion;
    public String mApkFile;

    public Drawable getIconDrawable(Context ctx)
    {
        Drawable dr=null;
        if(mAppPkgInfo!=null){
            dr=ctx.getPackageManager().getApplicationIcon(mAppPkgInfo.applicationInfo);
        }else{
            try {
                dr = ctx.getPackageManager().getApplicationIcon(mPackageName);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(dr==null){
            dr=ctx.getPackageManager().getDefaultActivityIcon();
        }
        return dr;
    }
}
