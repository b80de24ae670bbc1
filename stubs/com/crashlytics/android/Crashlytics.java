/*
 * Unlike Crashlytics, which attaches these messages and exceptions to crash reports, nothing here
 * is reported.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting service (not served): writes to the log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
