/*
 * The screen name is only put in the log line, not added to each hit's fields as the real tracker
 * does.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's tracker (not served): logs each hit instead of sending it.
 */
public class Tracker {
    private static final String TAG = "Analytics";
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " " + hit);
    }
}
