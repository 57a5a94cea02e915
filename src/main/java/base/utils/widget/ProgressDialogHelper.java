package base.utils.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogHelper {
	/**
	 * One static dialog is shared by all callers. It keeps its Context until dismiss
	 * releases it.
	 */
	private static ProgressDialog progressDialog;

	public static void show(final Context context, final String title,
			final String message, final boolean cancelable, final DialogInterface.OnDismissListener cl) {
		// Closes any previous dialog first, so a new show never leaves an earlier one open.
		dismiss();
		try {
			progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setCancelable(cancelable);
			if (cl != null) {
				progressDialog.setOnDismissListener(cl);
			}
		} catch (Exception e) {
			// Failures are dropped silently. progressDialog may then refer to a dialog that never
			// appeared.
			return;
		}
	}

	/**
	 * 显示待确定的进展条
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param cl
	 */
	public static void showIndeterminate(Context context, String title,
			String message, DialogInterface.OnCancelListener cl) {
		dismiss();
		try {
			progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setCancelable(true);
			// cl may be null, and back-press then cancels with no callback.
			progressDialog.setOnCancelListener(cl);
		} catch (Exception e) {
			return;
		}
	}

	public static void dismiss() {
		try {
			// Only a showing dialog is dismissed. The reference is then cleared, so isShowing
			// reads false afterwards.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			return;
		} finally {
			progressDialog = null;
		}
	}

	public static boolean isShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}
}
