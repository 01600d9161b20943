/*
 * Thin wrappers over android.util.Log. Errors are logged at error level and exceptions at warning
 * level, both with the stack trace under one fixed tag.
 */
package com.hd.fashion.util;

import android.util.Log;

/**
 * The app's logging, written to android.util.Log.
 */
public class AppLogger {

    private static final String TAG = "TShirtEditor";

    public static void logDebug(String tag, String message) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable), throwable);
    }
}
