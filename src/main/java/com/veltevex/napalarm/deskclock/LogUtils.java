/*
 * Logger wraps android.util.Log with a fixed tag so that callers pass only the message.
 * DEFAULT_LOGGER carries the app-wide tag, and any part of the app can make a Logger with a tag of
 * its own.
 */
package com.veltevex.napalarm.deskclock;

import android.util.Log;

/**
 * Tagged logging for the app.
 */
public final class LogUtils {
    public static final Logger DEFAULT_LOGGER = new Logger("NapAlarm");

    public static class Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }

        public void info(String message) {
            Log.i(tag, message);
        }

        public void e(String message) {
            Log.e(tag, message);
        }

        public void wtf(String message) {
            // Log.wtf reports a condition that should never happen; depending on system settings
            // it may end the process.
            Log.wtf(tag, message);
        }
    }
}
