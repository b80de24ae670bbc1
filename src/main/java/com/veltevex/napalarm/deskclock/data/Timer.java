/*
 * Holds one count-down timer as an immutable value. Start, pause, expire and reset each return a
 * new Timer with the same id, or this same object when the current state doesn't allow the change.
 * While the timer runs, has expired or was missed, the time left is worked out from the stored
 * remainder and the elapsed-realtime clock. In every other state the stored remainder is the
 * answer.
 */
package com.veltevex.napalarm.deskclock.data;

import android.os.SystemClock;

/**
 * A count-down timer; each change of state makes a new Timer with the same id.
 */
public final class Timer {
    public enum State {
        RUNNING, PAUSED, EXPIRED, MISSED, RESET
    }

    private final int id;
    private final State state;
    private final long length;
    /**
     * Elapsed-realtime stamp of the last start; reset stores 0.
     */
    private final long lastStartTime;
    /**
     * Time left at the last start or pause, not counting time that has passed since then.
     */
    private final long remainingTime;
    private final boolean deleteAfterUse;

    Timer(int id, State state, long length, long lastStartTime, long remainingTime, boolean deleteAfterUse) {
        this.id = id;
        this.state = state;
        this.length = length;
        this.lastStartTime = lastStartTime;
        this.remainingTime = remainingTime;
        this.deleteAfterUse = deleteAfterUse;
    }

    public int getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public boolean getDeleteAfterUse() {
        return deleteAfterUse;
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public boolean isExpired() {
        return state == State.EXPIRED;
    }

    public boolean isReset() {
        return state == State.RESET;
    }

    /** @return the time left; negative once a running timer has passed its end */
    public long getRemainingTime() {
        if (state == State.RUNNING || state == State.EXPIRED || state == State.MISSED) {
            // Example: 60000 stored, started at 1000 and now 11000, gives 50000; after 70000 ms it
            // is -10000.
            return remainingTime - (SystemClock.elapsedRealtime() - lastStartTime);
        }
        return remainingTime;
    }

    Timer start() {
        if (state == State.RUNNING || state == State.EXPIRED || state == State.MISSED) {
            return this;
        }
        // Only the start time changes, so a paused timer resumes from the remainder frozen by
        // pause.
        return new Timer(id, State.RUNNING, length, SystemClock.elapsedRealtime(), remainingTime, deleteAfterUse);
    }

    Timer pause() {
        if (state != State.RUNNING) {
            return this;
        }
        // Freezes the live figure, so a later start counts down from here.
        return new Timer(id, State.PAUSED, length, lastStartTime, getRemainingTime(), deleteAfterUse);
    }

    Timer expire() {
        if (state != State.RUNNING) {
            return this;
        }
        // Keeps the start stamp, so the time left goes on counting below zero.
        return new Timer(id, State.EXPIRED, length, lastStartTime, remainingTime, deleteAfterUse);
    }

    Timer reset() {
        // Back to the full length with no start stamp.
        return new Timer(id, State.RESET, length, 0, length, deleteAfterUse);
    }

    @Override
    public boolean equals(Object o) {
        // Id only, so every state of one timer is equal to the others.
        return o instanceof Timer && ((Timer) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
