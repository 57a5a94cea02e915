/*
 * Thin wrappers over android.util.Log that keep the caller's tag: d and debug both write at debug
 * level, info at info level, and log at verbose level.
 */
package com.taldalia.avatarlauncher.util;

import android.util.Log;

/** Debug logging of the launcher. */
public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
