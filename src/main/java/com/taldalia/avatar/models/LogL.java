/*
 * Static logging wrapper that puts LEE_APP at the front of every tag and drops all output unless
 * the private mDebug flag is set, which nothing in this class does. Only e(String, Exception)
 * prints a stack trace regardless of mDebug.
 */
package com.taldalia.avatar.models;

import android.util.Log;

public class LogL {

	private static boolean mDebug=false;

	public static void d(String msg) {
		if(mDebug){
			d("", msg);
		}
	}

	public static void d(String tag, String msg) {
		if(mDebug){
			Log.d("LEE_APP" + tag, msg);
		}
	}

	public static void v(String msg) {
		if(mDebug){
			v("", msg);
		}
	}

	public static void v(String tag, String msg) {
		if(mDebug){
			Log.v("LEE_APP" + ">>" + tag, msg);
		}
	}

	public static void e(String msg) {
		if(mDebug){
			e(">>", msg);
		}
	}

	public static void e(String tag, String msg) {
		if(mDebug){
			Log.e("LEE_APP" + ">>" + tag, msg);
		}

	}

	/**
	 * Unlike the two-argument form, this forwards only when mDebug is set, so its stack trace is
	 * also skipped when logging is off.
	 */
	public static void e(Exception msg) {
		if(mDebug){
			e("", msg);
		}
	}

	public static void e(String tag, Exception msg) {
		if(mDebug){
			Log.e("LEE_APP" + ">>" + tag, msg.getMessage());
		}
		msg.printStackTrace();
	}

	private static void throwException() throws Exception {
		throw new Exception("PATH");
	}

	/**
	 * Logs the current call chain, innermost frame first, as one class.method line per frame under
	 * tag. The first lines are throwException and p themselves.
	 */
	public static void p(String tag) {
		if(mDebug){
			try {
				throwException();
			} catch (Exception e) {
				StackTraceElement[] array = e.getStackTrace();
				for (StackTraceElement stackTraceElement : array) {
					d(tag + ">>" + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName());
				}
			}
		}
	}
}
