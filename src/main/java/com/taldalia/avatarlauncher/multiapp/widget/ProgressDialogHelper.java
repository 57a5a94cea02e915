/*
 * Keeps at most one progress dialog on screen through a single static field. Each show call first
 * dismisses the dialog already showing, then creates, shows and stores a new one. Every call on
 * the dialog is wrapped so exceptions are swallowed and callers see no error. isShowing reports on
 * the stored dialog.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogHelper {
    /**
     * The only dialog tracked. dismiss leaves it set, so isShowing afterwards checks the same
     * instance.
     */
    private static ProgressDialog progressDialog;

    public static void show(Context context, String title, String message,
                            boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {

        dismiss();
        try {
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
            // Cancelability is set after show, and the dismiss listener is attached only when one
            // is given.
            progressDialog.setCancelable(cancelable);

            if (onDismissListener != null) {
                progressDialog.setOnDismissListener(onDismissListener);
            }

        } catch (Exception e) {
        }
    }

    public static void showIndeterminate(Context context, String title, String message,
                                         DialogInterface.OnCancelListener onCancelListener) {
        dismiss();
        try {
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
            // The indeterminate form is always cancelable and takes a cancel listener rather than
            // a dismiss listener.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(onCancelListener);
        } catch (Exception e) {
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
