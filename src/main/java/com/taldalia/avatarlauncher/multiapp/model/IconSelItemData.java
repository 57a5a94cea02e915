/*
 * Data for one choosable icon, which is either a camera entry showing the captured bitmap or an
 * add placeholder, or an installed app's icon looked up by package name.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taldalia.avatarlauncher.R;

/**
 * 一个图标数据
 */
public class IconSelItemData {

    public String mPackageName;
    public boolean mCameraIcon;
    public Bitmap mCameraBmp;
    public boolean mNeedSkip;

    public boolean mSelected;

    public IconSelItemData() {
        super();
        mCameraIcon = false;
        mCameraBmp = null;
    }

    /**
     * Returns null when the package lookup fails, so the caller gets no image instead of a default
     * one.
     */
    public Drawable getIconDrawable(Context ctx) {
        Drawable dr = null;
        if (mCameraIcon) {
            if (mCameraBmp == null) {
                dr = ctx.getResources().getDrawable(R.drawable.btn_add_n_n);
            } else {
                dr = new BitmapDrawable(ctx.getResources(), mCameraBmp);
            }
        } else {
            try {
                dr = ctx.getPackageManager().getApplicationIcon(mPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dr;
    }

}
