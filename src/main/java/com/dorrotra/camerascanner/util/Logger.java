/*
 * Forwards log calls to android.util.Log with the same tag, one method per level, so the app logs
 * through a single class.
 */
package com.dorrotra.camerascanner.util;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log under the caller's tag.
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        // With no message given, the throwable's own string serves as the message, and the stack
        // trace is logged with it.
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
