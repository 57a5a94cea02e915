/*
 * Shows messages through one shared, centered Toast held by a lazily created singleton. init must
 * run before any show or cancel call, because it creates the Handler and the Toast that they use.
 * A real duration shows the toast once. NO_DURATION instead starts a loop that re-shows the toast
 * every three seconds until cancel; idle records whether that loop is running.
 */
package com.taldalia.avatarlauncher.theme.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private Context context;
	private Handler handler;
	private Toast toast;
	private static ToastUtils instance;

	private boolean idle = true; // 标记是否空闲未占用，false为占用中

	public final static int NO_DURATION = -1;

	public static ToastUtils getInstance() {

		if (instance == null) {
			instance = new ToastUtils();
		}

		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// new Handler() binds to the calling thread's Looper, so init must be called on a thread
		// that has one, such as the main thread.
		handler = new Handler();
		toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void showResId(final int resId, final int duration) {
		toast.setText(resId);
		if (duration != NO_DURATION) {
			toast.setDuration(duration);
			toast.show();
		} else {
			// If a loop is already running, no second loop starts, but the text set above still
			// appears on the next repeat.
			if (idle) {
				toast.setDuration(Toast.LENGTH_LONG);
				idle = false;
				uninterruptedShow();
			}
		}
	}

	public void showText(final String text, final int duration) {
		toast.setText(text);
		if (duration != NO_DURATION) {
			toast.setDuration(duration);
			toast.show();
		} else {
			if (idle) {
				toast.setDuration(Toast.LENGTH_LONG);
				idle = false;
				uninterruptedShow();
			}
		}
	}

	/**
	 * Setting idle and removing the pending callback stops the repeat loop at once.
	 */
	public void cancel() {
		toast.cancel();
		handler.removeCallbacksAndMessages(null);
		idle = true;
	}

	public boolean isShowing() {
		return !idle;
	}

	private void uninterruptedShow() {
		if (!idle) { // 无限制时循环显示
			toast.show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					uninterruptedShow();
				}
			}, 3000);// 每三秒重复显示
		}
	}

}
