/*
 * Receives taps from the widget and acts on the launch intent's action. Clock, date and alarm
 * actions open system screens, weather and search open app screens, and message actions handle one
 * stored message and refresh the widget list. onCreate and onNewIntent both go through
 * handleIntent. Until the prompt has been agreed to, handleIntent shows the prompt dialog, then
 * reruns with the same intent on confirm or finishes on reject.
 */
package com.taldalia.avatar.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.models.PushMsg;
import com.taldalia.avatar.utils.SystemIntents;

/**
 * 这个activity用于接收点击Widget中事件的响应。其Intent包含了自定义action，表明了点击事件的类型。
 */
public class IntentActivity extends Activity {

	private String action;

	private Uri data;
	private StringBuilder logBuilder = new StringBuilder();
	private boolean pendingFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} else {
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		// Window features have to be requested before any content is attached, so this call
		// precedes handleIntent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();

		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		// Flags are re-added on each resume, so an instance reused through onNewIntent also
		// dismisses the keyguard.
		Window win = getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} else {
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	private void handleIntent(final Intent intent) {
		if (intent == null) {
			finishSafely();
		} else {
			if (!AtController.isAgreedPrompt()) {
				AtController.showPromptDialog(IntentActivity.this, new AtController.PromptDialogClickListener() {

					@Override
					public void onClickConfirm() {
						handleIntent(intent);
					}

					@Override
					public void onClickReject() {
						finishSafely();
					}
				});
			} else {
				action = intent.getAction();
				data = intent.getData();
				// A missing or empty action finishes at once.
				if (TextUtils.isEmpty(action)) {
					finishSafely();
				} else if (WidgetConstants.ACTION_CLICK_CLOCK.equals(action)) {
					SystemIntents.openDateSettings(this);
					finishSafely();
				} else if (WidgetConstants.ACTION_CLICK_DATE.equals(action)) {
					SystemIntents.openCalendar(this);
					finishSafely();
				} else if (WidgetConstants.ACTION_CLICK_ALARM.equals(action)) {
					SystemIntents.openAlarms(this);
					finishSafely();
				}else if (WidgetConstants.VALUE_WEATHER_DETAIL.equals(action)) {
					AtActivityManager.openWeather(IntentActivity.this);
					finishSafely();
				} else if (action.startsWith(WidgetConstants.VALUE_CHECK_NOTIFICATION_MSG)) {
					try {
						PushMsg pushMsg = AppGlobals.findPushMsgByKey(intent.getStringExtra("msgKey"));
						if (pushMsg != null) {
							Log.i("mms", "ccccc" + pushMsg.getSmsImportance());
							// Only a message whose getSmsImportance is false has sendSbnIntent
							// called. Either way, a found message is removed and the widget list
							// is redrawn.
							if (pushMsg.getSmsImportance() == false) {
								Log.i("mms", "click enter sms");
								pushMsg.sendSbnIntent();
							}
							AppGlobals.removePushNotification(pushMsg.getSbn());
							WidgetRefresher.refreshMsgInfo(IntentActivity.this);
						}
					} catch (Exception e) {
					}
					finishSafely();
				} else if (action.startsWith(WidgetConstants.VALUE_CHECK_PUSH_MSG)) {
					try {
						Object extra = intent.getSerializableExtra("pushMsg");
						// The instanceof check rejects a missing or non-PushMsg extra. Type 3,
						// which the widget draws with the weather icon, also opens weather before
						// the message is removed.
						if (extra instanceof PushMsg) {
							PushMsg pMsg = (PushMsg) extra;
							if (pMsg.getContent() != null) {
								if (pMsg.getType() == 3) {
									AtActivityManager.openWeather(IntentActivity.this);
								}
								AppGlobals.removePushMsg(pMsg);
								WidgetRefresher.refreshMsgInfo(IntentActivity.this);
							}
						}
					} catch (Exception e) {
					}
					finishSafely();
				} else if (WidgetConstants.VALUE_SEARCH.equals(action)) {
					AtActivityManager.search(IntentActivity.this, null);
					finishSafely();
				} else if (WidgetConstants.ACTION_SEARCH.equals(action) || WidgetConstants.ACTION_ASSIST.equals(action)) {
					AtActivityManager.search(IntentActivity.this, null);
					finishSafely();
				}
			}
		}
	}

	/**
	 * Lets every branch and both prompt callbacks call it without checking whether finish already
	 * ran.
	 */
	private void finishSafely() {
		if (!isFinishing()) {
			finish();
		}
	}
}
