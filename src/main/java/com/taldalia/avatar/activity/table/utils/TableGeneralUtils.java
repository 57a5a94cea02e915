/*
 * Two activity helpers: one removes a view found by id from its parent, and one asks for storage
 * write permission when it is missing.
 */
package com.taldalia.avatar.activity.table.utils;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.R;
import com.taldalia.avatar.permission.Utils;

public class TableGeneralUtils {

    /**
     * remove view from its parentview.
     */
    public static void removeViewFromViewGroup(Activity context, int viewId) {
        // An id with no matching view does nothing; otherwise the parent is cast to ViewGroup, so
        // it must be one.
        View view = (View) context.findViewById(viewId);
        if (view != null) {
            ViewGroup root = (ViewGroup) view.getParent();
            root.removeView(view);
        }
    }

    /**
     * check storage permission
     *
     * @param activity activity
     */
    public static void checkStoragePermission(Activity activity) {
        // The permission screen opens only when the check fails, and it is labelled with the app
        // name string.
        if (!Utils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Utils.startStoragePermissionQueryActivity(activity, activity.getResources().getString(R.string.tlt_app_name));
        }
    }
}
