package com.hd.fashion.ag;

import android.content.Context;

import com.hd.fashion.util.AppLogger;

/**
 * Records app events. There is no analytics service here, so each event is written to the log
 * under the tag "Analytics" as "category: action".
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String category, String action) {
        try {
            AppLogger.logInfo(TAG, category + ": " + action);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
