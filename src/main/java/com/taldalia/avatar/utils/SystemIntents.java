/*
 * Launches system screens (settings, alarms, date settings and a calendar view at the current
 * moment) from any Context. Each method wraps startActivity in a try block. A failure is either
 * ignored or handled by launching a fixed package through NetworkUtils.launchApp.
 */
package com.taldalia.avatar.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri.Builder;
import android.provider.CalendarContract;
import android.provider.Settings;

import base.utils.NetworkUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SystemIntents {

	public static void openSettings(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity, such as a service,
			// start the screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			;
		}
	}

	public static void openAlarms(Context context) {

		try {
			Intent intent = new Intent();
			intent.setAction(android.provider.AlarmClock.ACTION_SHOW_ALARMS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Unlike openAlarms it sets no NEW_TASK flag; any exception from startActivity, such as no
	 * matching activity, makes it launch the clock package directly.
	 */
	public static void openClock(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(android.provider.AlarmClock.ACTION_SHOW_ALARMS);
			context.startActivity(intent);
		} catch (Exception e) {
			NetworkUtils.launchApp(context, "com.android.deskclock");
		}
	}

	public static void openDateSettings(Context context) {
		try {
			context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
		} catch (Exception e) {
			NetworkUtils.launchApp(context, "com.taldalia.deskclock");
		}
	}

	public static void openCalendar(Context context)  {
		try {
			Calendar cal = new GregorianCalendar();
			Date date = new Date();
			cal.setTime(date);
			long startMillis = cal.getTime().getTime();
			// Builds the calendar provider's time URI with the current epoch millis as the last
			// path segment, which asks the calendar app to open at that moment.
			Builder builder = CalendarContract.CONTENT_URI.buildUpon();
			builder.appendPath("time");
			builder.appendPath(Long.toString(startMillis));
			Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
			context.startActivity(intent);
		} catch (Exception e) {
			;
		}
	}

	private static long getAvailableMemoryMb(Context context) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo info = new MemoryInfo();
		manager.getMemoryInfo(info);
		return info.availMem / (1024 * 1024);
	}

}
