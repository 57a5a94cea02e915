package com.umeng.socialize.utils;

import android.app.Dialog;

/**
 * Stand-in for the Umeng share SDK's dialog helpers (see com.umeng.socialize.UMShareAPI): show or
 * close a dialog, ignoring a window that is gone.
 */
public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
