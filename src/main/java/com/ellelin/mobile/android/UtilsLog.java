package com.ellelin.mobile.android;

import android.util.Log;

/**
 * Writes to logcat under the tag "ellelin" as "reason: message".
 */
public class UtilsLog {
    private static final String TAG = "ellelin";

    public static void error(String reason, String message) {
        Log.e(TAG, reason + ": " + message);
    }

    public static void warn(String reason, String message) {
        Log.w(TAG, reason + ": " + message);
    }

    /**
     * Discards its arguments.
     */
    public static void debug(String reason, String message) {
    }
}
