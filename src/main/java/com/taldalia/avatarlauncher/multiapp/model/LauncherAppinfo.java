/*
 * Package and class pair whose icon comes from the current theme when the theme has one, else from
 * the installed package.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.taldalia.avatarlauncher.ThemeManager;

public class LauncherAppinfo {

    public String pkN;
    public String clsN;

    /**
     * Returns a Bitmap for a theme icon, otherwise a Drawable, or null if the package is not
     * found, so callers must check the type.
     */
    public Object getIconDrawable(Context ctx)
    {
        Object dr=null;
        Bitmap themeIcon=ThemeManager.getInstance().getThemeIcon(pkN,clsN);
        if(themeIcon==null) {
            try {
                dr = ctx.getPackageManager().getApplicationIcon(pkN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dr = themeIcon;
        }
        return dr;
    }
}
