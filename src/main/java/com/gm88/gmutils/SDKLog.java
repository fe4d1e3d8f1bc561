/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug, warning or
 * error level, the last with an optional throwable.
 */
package com.gm88.gmutils;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class SDKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
