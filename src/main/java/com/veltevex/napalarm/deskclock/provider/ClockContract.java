/*
 * Holds the provider authority, the content URIs of the naps, their instances and their join, and
 * the states an instance moves through. ClockProvider and the classes that read naps share these.
 */
package com.veltevex.napalarm.deskclock.provider;

import android.net.Uri;

/**
 * The contract between the app's clock provider and the classes that read and write naps.
 */
public final class ClockContract {
    public static final String AUTHORITY = "com.veltevex.napalarm";

    private ClockContract() {
    }

    public interface NapsColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/naps");
        /** Naps left-joined to their instances, read in Nap.JOIN_PROJECTION. */
        Uri CONTENT_WITH_INSTANCES_URI = Uri.parse("content://" + AUTHORITY + "/naps_with_instances");
    }

    public interface NapAlarmInstancesColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/nap_instances");

        /** nap_alarm_state of an instance waiting for its end. */
        int SCHEDULED_STATE = 0;
        /** nap_alarm_state of an instance whose alarm has gone off. */
        int FIRED_STATE = 1;
    }
}
