/*
 * Tracker whose only code builds an "Events" logger once, at class load.
 */
package com.veltevex.napalarm.deskclock.events;

import com.veltevex.napalarm.deskclock.LogUtils;

public final class LogEventTracker implements EventTracker {

    static {
        new LogUtils.Logger("Events");
    }

}
