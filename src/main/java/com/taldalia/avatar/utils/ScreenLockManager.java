/*
 * Keeps a process-wide list of Windows that were allowed over the lock screen, and removes the
 * lock-screen flags from them again once the user unlocks. addLockScreenFlags sets the flags while
 * the keyguard is locked. register installs a receiver for ACTION_USER_PRESENT, and on each unlock
 * that receiver clears the flags on every window added through addWindow.
 */
package com.taldalia.avatar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.taldalia.avatar.AtController;

import java.util.ArrayList;

public class ScreenLockManager {

	private static ScreenLockManager instance;
	private Context context;
	private UserPresentReceiver receiver;
  private ArrayList<Window> windows = new ArrayList<>();

	/**
	 * Throws if an instance already exists, including one created lazily by getInstance, so init
	 * must run before any getInstance call.
	 */
	public static void init() {

		if (instance != null) {
			throw new RuntimeException("you needn't init twice");
		}
		instance = new ScreenLockManager();
	}

	public static ScreenLockManager getInstance() {
		if (instance == null) {
			instance = new ScreenLockManager();
		}
		return instance;
	}

	/**
	 * Keeps the given Context so that unregister removes the receiver from the same Context;
	 * calling register again replaces the stored receiver.
	 */
	public void register(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		receiver = new UserPresentReceiver();
		this.context.registerReceiver(receiver, filter);
	}

  public void unregister() {
    if (context != null) {
      context.unregisterReceiver(receiver);
    }
  }
	
	public void addWindow(Window window){
		if(windows != null){
			windows.add(window);
		}
	}
	
	public void removeWindow(Window window){
		if(windows != null){
			windows.remove(window);
		}
	}

	private class UserPresentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				if(windows == null) return;
				// If the keyguard still reports locked when the broadcast arrives, the flags are
				// left in place.
				if(!AtController.mKeyguardManager.isKeyguardLocked()) {
					for (Window window : windows) {
						// On Lollipop and later only FLAG_DISMISS_KEYGUARD is cleared, which
						// matches what addLockScreenFlags sets on those versions.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
						} else {
							window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
									WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

						}
					}
				}
			}
		}
	}
	

	/**
	 * Does nothing while the keyguard is unlocked, so windows opened normally keep their flags
	 * unchanged.
	 */
	public static void addLockScreenFlags(Window window) {
		if(AtController.mKeyguardManager.isKeyguardLocked()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			} else {
				window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
	}
	
}
