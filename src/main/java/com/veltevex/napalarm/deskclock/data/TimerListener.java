/*
 * Callbacks for timer changes; an update carries the old and new Timer.
 */
package com.veltevex.napalarm.deskclock.data;

/**
 * Told of each timer that is added, changed or removed.
 */
public interface TimerListener {
    void timerAdded(Timer timer);

    void timerUpdated(Timer before, Timer after);

    void timerRemoved(Timer timer);
}
