/*
 * Static helpers that send analytics hits through the application-wide tracker from
 * NapAlarmApplication. They cover a screen view named after the activity's class and events for an
 * upgrade, a preference change and a widget click. Each helper catches and discards any Exception,
 * so a failed send does not reach the caller.
 */
package com.veltevex.napalarm.deskclock.tracker;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.veltevex.napalarm.deskclock.NapAlarmApplication;

public class GaTracker {
    public static void sendScreenView(Activity activity) {
        try {
            // Obtain the shared Tracker instance.
            Tracker tracker = NapAlarmApplication.getTracker(activity.getApplicationContext());
            // The screen name is the activity's simple class name, so renaming the class changes
            // the reported screen.
            tracker.setScreenName(activity.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
        }
    }

    public static void sendUpgradeEvent(Context context) {
        try {
            // The tracker is looked up with the application context, so any Context can be passed
            // in.
            Tracker tracker = NapAlarmApplication.getTracker(context.getApplicationContext());
            // The event carries value 1, so each call counts as one occurrence.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Upgrade-Premium")
                    .setAction("upgrade")
                    .setValue(1)
                    .build());
        } catch (Exception ex) {
        }
    }

    public static void sendPreferenceChange(Context context, String action) {
        try {
            Tracker tracker = NapAlarmApplication.getTracker(context.getApplicationContext());
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Preference-Change")
                    .setAction(action)
                    .setValue(1)
                    .build());
        } catch (Exception ex) {
        }
    }

    /**
     * Same category as sendPreferenceChange, but the caller supplies the value instead of 1.
     */
    public static void sendPreferenceChangeValue(Context context, String action, int value) {
        try {
            Tracker tracker = NapAlarmApplication.getTracker(context.getApplicationContext());
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Preference-Change")
                    .setAction(action)
                    .setValue(value)
                    .build());
        } catch (Exception ex) {
        }
    }

    public static void sendWidgetClick(Context context) {
        try {
            Tracker tracker = NapAlarmApplication.getTracker(context.getApplicationContext());
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Widget")
                    .setAction("widget_click")
                    .setValue(1)
                    .build());
        } catch (Exception ex) {
        }
    }
}
