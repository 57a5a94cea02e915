/*
 * Shows a confirm dialog by passing the message and OK listener to NetworkUtils.showConfirmDialog,
 * as AlertDialogUtil does.
 */
package base.utils;

import android.content.Context;
import android.content.DialogInterface;

/** Confirm dialog. */
public class DialogUtils {
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        NetworkUtils.showConfirmDialog(context, message, listener);
    }
}
