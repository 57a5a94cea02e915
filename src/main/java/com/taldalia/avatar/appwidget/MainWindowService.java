/*
 * Renders the main-window widget. For each id it builds RemoteViews from one layout with click
 * intents on the clock, date and alarm views, up to three message rows and the next-alarm text.
 * The alarm-refresh and message-refresh actions rebuild only their own part and push it to all ids
 * with partiallyUpdateAppWidget. Rows come from AppGlobals.getPushMessages: type-2 entries show
 * notification ticker text with a package icon, and other types show their title with a weather or
 * system icon.
 */
package com.taldalia.avatar.appwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import base.utils.AppUtils;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.PushMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainWindowService extends BaseWidgetService {
	/**
	 * Full and partial updates both inflate this layout, so partial RemoteViews address the same
	 * view ids.
	 */
	public static int layoutId = R.layout.at_appwidget_main_window;
	private static final String TAG = "MainWindowService";
	private Class<?> providerClass2 = MainWindowProvider.class;

	public MainWindowService() {
		super("MainWindowService");
	}

	@Override
	protected Class<?> getProviderClass() {
		return providerClass2;
	}

	/**
	 * Refresh-data and refresh-widget requests change nothing for this widget.
	 */
	@Override
	protected void onRefreshData(boolean refreshAllWidgets) {
	}

	@Override
	protected void updateWidgets() {
		// appWidgetIds is non-empty here because the base class returns before dispatch otherwise.
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);

			remoteViews.setOnClickPendingIntent(R.id.timeClock, createAgentPendingIntent(appWidgetId, WidgetConstants.ACTION_CLICK_CLOCK));
			remoteViews.setOnClickPendingIntent(R.id.clock, createAgentPendingIntent(appWidgetId, WidgetConstants.ACTION_CLICK_DATE));
			remoteViews.setOnClickPendingIntent(R.id.alarmTv, createAgentPendingIntent(appWidgetId, WidgetConstants.ACTION_CLICK_ALARM));

			fillMessageList(remoteViews);
			fillAlarmInfo(remoteViews);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		}
	}

	@Override
	protected boolean handleCustomAction(Intent intent) {
		String action = intent.getAction();
		if (WidgetConstants.ACTION_REFRESH_ALARM_INFO.equals(action)) {
			RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);
			fillAlarmInfo(remoteViews);
			// A partial update applies only the alarm text to every widget and keeps the rest of
			// their views.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
			return true;
		}
		if (WidgetConstants.ACTION_REFRESH_MSG_INFO.equals(action)) {
			try {

				RemoteViews remoteViews = new RemoteViews(getPackageName(), layoutId);
				// An incoming PushMsg is stored first so the list drawn next includes it. Any
				// error skips the update, but the action is still reported as handled.
				if (intent.hasExtra("pushMsg")) {
					AppGlobals.addPushMsg(this, (PushMsg) intent.getSerializableExtra("pushMsg"));
				}

				fillMessageList(remoteViews);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
			} catch (Exception e) {
			}
			return true;
		}

		return false;
	}

	private void fillMessageList(RemoteViews remoteViews) {
		boolean isMsgAreaShow = false;
		try {
			// Rows are cleared first because addView appends, and partial updates would otherwise
			// pile rows onto the existing widget.
			remoteViews.removeAllViews(R.id.msgLv);
			ArrayList<PushMsg> resList = AppGlobals.getPushMessages();
			if (resList != null) {
				int added = 0;
				for (PushMsg pushMsg : resList) {
					if (pushMsg != null) {
						RemoteViews rowRemoteViews = new RemoteViews(getPackageName(), R.layout.at_appwidget_main_window_msg_row);
						if (pushMsg.getType() == 2) {
							StatusBarNotification sbn = pushMsg.getSbn();
							Notification notification = sbn.getNotification();
							boolean hasTxt = false;
							// API 20 以上在ticker为空时，要获取public字段。读取时要判断空
							if (!TextUtils.isEmpty(notification.tickerText)) {
								rowRemoteViews.setTextViewText(R.id.msgTv, notification.tickerText);
								hasTxt = true;
							} else if (Build.VERSION.SDK_INT > 20 && notification.publicVersion != null && !TextUtils.isEmpty(notification.publicVersion.tickerText)) {
								rowRemoteViews.setTextViewText(R.id.msgTv, notification.publicVersion.tickerText);
								hasTxt = true;
							}

							Integer id = WidgetConstants.packageIconMap.get(sbn.getPackageName());
							if (id != null) {
								rowRemoteViews.setImageViewResource(R.id.msgIconIv, WidgetConstants.packageIconMap.get(sbn.getPackageName()));
								if (hasTxt) {
									// When hasTxt is set, one of the two tickers is non-empty, so
									// the chosen content is never null. A phone-icon row whose
									// text mentions a headset in Chinese or English is dropped
									// without counting toward the limit.
									if (id.intValue() == R.drawable.icon_phone) {
										String content = (TextUtils.isEmpty(notification.tickerText) ? notification.publicVersion.tickerText : notification.tickerText).toString();
										if (content.contains("耳机") || content.toLowerCase().contains("headset") || content.toLowerCase().contains("耳機")) {
											continue;
										}

									}
								} else {
									// Without text, phone rows say there is a missed call and
									// calendar rows announce a schedule reminder. Any other mapped
									// package is dropped.
									if (id.intValue() == R.drawable.icon_phone) {
										rowRemoteViews.setTextViewText(R.id.msgTv, "您有未接电话");
									} else if (id.intValue() == R.drawable.icon_calendar) {
										rowRemoteViews.setTextViewText(R.id.msgTv, "您有日程提醒");
									} else {
										continue;// 直接跳过消息
									}
								}
							} else {
								try {
									// Unmapped packages use the notification's own small icon,
									// loaded from the posting package's resources. A load failure
									// or a non-bitmap drawable leaves the icon unset.
									BitmapDrawable icon = (BitmapDrawable) createPackageContext(sbn.getPackageName(), CONTEXT_IGNORE_SECURITY).getResources().getDrawable(notification.icon);
									if (icon != null) {
										rowRemoteViews.setImageViewBitmap(R.id.msgIconIv, icon.getBitmap());
									}
								} catch (Exception e) {
								}
							}

							rowRemoteViews.setOnClickPendingIntent(R.id.msgLayout, notification.contentIntent);

							// The tap goes to the agent intent with the value
							// "checkNotificationMsg.<key>", which IntentActivity matches by
							// prefix. The key also travels in "msgKey".
							Intent intent = AtActivityManager.getAgentIntent(this, String.format("%s.%s", WidgetConstants.VALUE_CHECK_NOTIFICATION_MSG, pushMsg.getKey()));
							intent.putExtra("msgKey", pushMsg.getKey());
							rowRemoteViews.setOnClickPendingIntent(R.id.msgLayout, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));

						} else {
							rowRemoteViews.setTextViewText(R.id.msgTv, pushMsg.getTitle());
							if (pushMsg.getType() == 3) {
								rowRemoteViews.setImageViewResource(R.id.msgIconIv, R.drawable.icon_weather);
							} else {
								rowRemoteViews.setImageViewResource(R.id.msgIconIv, R.drawable.icon_system);
							}

							Intent intent = AtActivityManager.getAgentIntent(this, String.format("%s.%s", WidgetConstants.VALUE_CHECK_PUSH_MSG, pushMsg.getKey()));
							// The whole PushMsg travels as a Serializable extra. IntentActivity
							// reads it back to open weather for type 3 and to remove the message.
							intent.putExtra("pushMsg", pushMsg);
							rowRemoteViews.setOnClickPendingIntent(R.id.msgLayout, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
						}

						remoteViews.addView(R.id.msgLv, rowRemoteViews);
						isMsgAreaShow = true;
						added++;
						// Only added rows count, so skipped rows do not use up the limit. For
						// example, with five messages where the second is a headset call, rows
						// one, three and four are shown.
						if (added >= 3) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {

		}
		// Child 1 is shown once any row was added, even if a later row threw; otherwise child 0 is
		// shown.
		if (isMsgAreaShow) {
			remoteViews.setViewVisibility(R.id.msgAreaVf, View.VISIBLE);
			remoteViews.setDisplayedChild(R.id.msgAreaVf, 1);
		} else {
			remoteViews.setDisplayedChild(R.id.msgAreaVf, 0);
		}
	}

	private void fillAlarmInfo(RemoteViews remoteViews) {
		String nextAlarm = null;
		// On API 21 and later, the next alarm clock's trigger time is formatted as 24-hour HH:mm.
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				AlarmManager.AlarmClockInfo info = am.getNextAlarmClock();
				if (info != null) {
					Long timeTrigger = info.getTriggerTime();
					Date date = new Date(timeTrigger);
					nextAlarm = new SimpleDateFormat("HH:mm").format(date);
				}
			} catch (Exception e) {
			}
		}
		if (nextAlarm == null) {
			try {
				nextAlarm = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
				if (nextAlarm != null) {
					// The legacy setting may start with a weekday. Two characters are dropped
					// after 周 or 週 and three after 星期 or 禮拜, so "周三08:00" becomes "08:00".
					if (nextAlarm.startsWith("周") || nextAlarm.startsWith("週")) {
						nextAlarm = nextAlarm.substring(2);
					} else if (nextAlarm.startsWith("星期") || nextAlarm.startsWith("禮拜")) {
						nextAlarm = nextAlarm.substring(3);
					}
				}
			} catch (Exception e) {
			}
		}

		// In 12-hour mode the text goes through AppUtils.convertTo12HourFormat. An empty or null
		// result shows the at_no_alarm string.
		if (!DateFormat.is24HourFormat(this)) {
			nextAlarm = AppUtils.convertTo12HourFormat(nextAlarm);
		}

		remoteViews.setTextViewText(R.id.alarmTv, TextUtils.isEmpty(nextAlarm) ? getString(R.string.at_no_alarm) : nextAlarm);
	}
}
