/*
 * Holds a saved timer duration with creation and last-update stamps. The object is serializable
 * through Java and convertible to JSON. A shared comparator sorts lists by creation time, and
 * equality depends on the length alone.
 */
package com.veltevex.napalarm.deskclock.timer.saved;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedTimer implements Serializable {
    /**
     * One shared comparator instance, created once in the static block below, so callers can sort
     * without allocating their own.
     */
    public static SavedTimerComparator comparator;

    public long createTime;
    public long lastUpdate;
    /**
     * Timer duration; the view holder's bind reads it as milliseconds.
     */
    public long length;

    static {
        SavedTimer.comparator = new SavedTimerComparator();
    }

    public SavedTimer() {
        this.length = 0L;
        this.lastUpdate = 0L;
        this.createTime = 0L;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public long getLength() {
        return this.length;
    }

    /**
     * Writes the three fields under the short keys "mlis", "lut" and "ct", so any code that reads
     * this JSON back must use the same keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("mlis", this.length);
        object.put("lut", this.lastUpdate);
        object.put("ct", this.createTime);
        return object;
    }

    @Override
    public boolean equals(Object another) {
        // Two timers with the same length are equal even when their create and update times
        // differ.
        SavedTimer timer = (SavedTimer) another;
        return this.getLength() == timer.getLength();
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public SavedTimer(long length) {
        this.length = length;
        // Each stamp comes from its own System.currentTimeMillis call, so the two can differ by a
        // millisecond.
        this.lastUpdate = System.currentTimeMillis();
        this.createTime = System.currentTimeMillis();
    }

    // Orders the newest timer first
    public static class SavedTimerComparator implements Comparator<SavedTimer> {
        @Override
        public int compare(SavedTimer savedTimer1, SavedTimer savedTimer2) {
            // Returns 1 when the first timer was created earlier, 0 for equal create times, else -1.
            int result = -1;
            if(savedTimer1.getCreateTime() < savedTimer2.getCreateTime()) {
                result = 1;
            } else if (savedTimer1.getCreateTime() == savedTimer2.getCreateTime()) {
                result = 0;
            }
            return result;
        }
    }

}
