/*
 * Shows message dialogs in a shared style at the bottom of the screen and tracks the most recent
 * one in a static field. Each show method first dismisses the tracked dialog, then builds and
 * shows a new one. It then stores the underlying AlertDialog, so cancelable flags, listeners,
 * later dismissal and the showing check all act on the newest dialog.
 */
package com.taldalia.avatar.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldalia.commonres.TaldaliaAlertDialog;

public class DialogUtils {

    /**
     * Null until the first show call. It is replaced by each show call but not cleared by
     * dismissDialog, so it keeps pointing at a dismissed dialog.
     */
    private static AlertDialog dialog;

    public static void showDialog(Context context, String title, String msg, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        dismissDialog();
        // The local name shadows the static field, which is why the field is written as
        // DialogUtils.dialog below.
        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(context);
        dialog.setContentLayout(4);
        dialog.getBuilder();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.showAtBottom();
        // The cancelable flag and listener are set after showAtBottom, on the AlertDialog it
        // produced.
        DialogUtils.dialog = dialog.getDialog();
        DialogUtils.dialog.setCancelable(cancelable);
        DialogUtils.dialog.setOnDismissListener(onDismissListener);
    }

    public static void showDialogWithTheme(Context context, String title, String msg, boolean cancelable, int theme, DialogInterface.OnDismissListener onDismissListener) {
        dismissDialog();
        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(context, theme);
        dialog.setContentLayout(4);
        dialog.getBuilder();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.showAtBottom();
        DialogUtils.dialog = dialog.getDialog();
        DialogUtils.dialog.setCancelable(cancelable);
        DialogUtils.dialog.setOnDismissListener(onDismissListener);
    }

    /**
     * The cancel listener runs only when the dialog is cancelled, e.g. with the back key. It does
     * not run when dismissDialog closes the dialog to make way for a newer one.
     */
    public static void showCancelDialog(Context context, String title, String msg, DialogInterface.OnCancelListener onCancelListener) {
        dismissDialog();
        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(context);
        dialog.setContentLayout(4);
        dialog.getBuilder();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.showAtBottom();
        DialogUtils.dialog = dialog.getDialog();
        DialogUtils.dialog.setCancelable(true);
        DialogUtils.dialog.setOnCancelListener(onCancelListener);
    }

    public static void dismissDialog() {
        // Any exception from dismiss is swallowed, so callers can call this without checking state
        // first.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports only on the last dialog shown through this class, not on dialogs created elsewhere.
     */
    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }


}
