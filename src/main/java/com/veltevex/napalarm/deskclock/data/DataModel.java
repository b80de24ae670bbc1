/*
 * One process-wide instance holds three kinds of data, and init must give it a context before any
 * setting is read. Settings are read and written straight through the default shared preferences.
 * Timers live only in memory. Every change replaces the Timer in the list, tells the listeners and
 * re-arms one main-thread callback for the end of the running timer that ends first, and that
 * callback expires the timers whose time is up. Saved timers are loaded lazily from a JSON string
 * in the preferences, edited in memory and written back only when saveSavedTimers is called.
 */
package com.veltevex.napalarm.deskclock.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.veltevex.napalarm.deskclock.LogUtils;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's data: its settings, kept in the default shared preferences, its timers and its saved
 * timers.
 */
public final class DataModel {
    public static final DataModel instance = new DataModel();

    /**
     * The three widget slots; each key holds the nap id chosen for that slot, and
     * getExcludedNapIds compares each slot against the other two.
     */
    public static final String[] WIDGET_SETTING_KEYS = {
            "nap_widget_short_setting", "nap_widget_medium_setting", "nap_widget_long_setting"
    };
    public static final String KEY_SHAKE_THRESHOLD = "shake_threshold";
    public static final String KEY_SMILE_THRESHOLD = "smile_threshold";
    public static final String KEY_SNOOZE_MINUTES = "snooze_minutes";
    private static final String KEY_INTRO_SHOWN = "intro_shown";
    private static final String KEY_SAVED_TIMERS = "saved_timers";

    /**
     * Null until init runs, and every settings method reads it.
     */
    private SharedPreferences prefs;

    private final List<Timer> timers = new ArrayList<>();
    private final List<TimerListener> timerListeners = new ArrayList<>();
    /**
     * A main-looper handler, so timer expiry always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, kept so that scheduleExpiry can remove the pending post before
     * posting again.
     */
    private final Runnable expireTimers = this::expireTimers;
    /**
     * Ids start at 1 and go up by one per timer added; init leaves this counter unchanged.
     */
    private int nextTimerId = 1;

    /**
     * Null until first read; init sets it back to null, so the next read loads again from the
     * preferences.
     */
    private List<SavedTimer> savedTimers;

    private DataModel() {
    }

    public void init(Context context) {
        // Uses the application context, so the shared instance keeps no activity alive; clearing
        // the timers and the saved-timer cache lets a second call start fresh.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        timers.clear();
        savedTimers = null;
    }

    // Settings

    /** @return the nap id that a widget setting holds, as decimal text; "-1" when unset */
    public String getSetting(String key) {
        return prefs.getString(key, "-1");
    }

    public String getWidgetNapId(String key) {
        return getSetting(key);
    }

    /** @return the nap ids that the other widget settings hold */
    public List<String> getExcludedNapIds(String key) {
        final ArrayList<String> ids = new ArrayList<>();
        for (String other : WIDGET_SETTING_KEYS) {
            // The given key is left out, so for the short key the result holds the medium and long
            // ids, in that order.
            if (!other.equals(key)) {
                ids.add(getSetting(other));
            }
        }
        return ids;
    }

    public void setSetting(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** @return the shake threshold, 5 (lightest) to 9 */
    public int getShakeThreshold() {
        // Stored as an int under "shake_threshold"; the value is 7 until setThreshold changes it.
        return prefs.getInt(KEY_SHAKE_THRESHOLD, 7);
    }

    public int getShakeIncreaseMode() {
        return getShakeThreshold();
    }

    /** @return the least time between two shakes that count apart, in milliseconds */
    public int getShakeTimeThreshold() {
        return 500;
    }

    /** @return the smile threshold, 0 to SettingsActivity.SMILE_THRESHOLD_MAX */
    public int getSmileThreshold() {
        return prefs.getInt(KEY_SMILE_THRESHOLD, 2);
    }

    public int getSmileIncreaseMode() {
        return getSmileThreshold();
    }

    public void setThreshold(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getPreviewWidth() {
        return 640;
    }

    public int getPreviewHeight() {
        return 480;
    }

    public int getSnoozeMinutes() {
        // Stored as text: the unset default "10" parses to 10 minutes, and stored text that is not
        // a number throws NumberFormatException.
        return Integer.parseInt(prefs.getString(KEY_SNOOZE_MINUTES, "10"));
    }

    public boolean isPlayRingtoneDefaultOn() {
        return true;
    }

    public Uri getDefaultRingtoneUri() {
        // The system's default alarm sound.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    public void markIntroShown() {
        prefs.edit().putBoolean(KEY_INTRO_SHOWN, true).apply();
    }

    public boolean isIntroShown() {
        // False until markIntroShown runs, and while it is false DeskClock starts the intro on a
        // fresh launch.
        return prefs.getBoolean(KEY_INTRO_SHOWN, false);
    }

    /** Runs before the naps load; the settings are read straight from the preferences. */
    public void prepareNapsLoad() {
    }

    // Timers

    public List<Timer> getTimers() {
        // A snapshot: later changes to the model do not show in it, and callers cannot change it.
        return Collections.unmodifiableList(new ArrayList<>(timers));
    }

    public Timer getTimer(int id) {
        for (Timer timer : timers) {
            if (timer.getId() == id) {
                return timer;
            }
        }
        return null;
    }

    public Timer getMostRecentExpiredTimer() {
        Timer mostRecent = null;
        for (Timer timer : timers) {
            // Keeps the expired timer with the largest remaining time; on a tie the earlier one in
            // the list stays, because the comparison is strict.
            if (timer.isExpired() && (mostRecent == null || timer.getRemainingTime() > mostRecent.getRemainingTime())) {
                mostRecent = timer;
            }
        }
        return mostRecent;
    }

    /** Adds a reset timer at the front of the list. */
    public Timer addTimer(long length, String label, boolean deleteAfterUse) {
        // Takes the next id, so the first timer gets 1 and the next one 2.
        final Timer timer = new Timer(nextTimerId++, Timer.State.RESET, length, 0, length, deleteAfterUse);
        // Index 0 puts the newest timer first.
        timers.add(0, timer);
        // Listeners are called on a copy, so a listener may add or remove listeners while it is
        // being notified.
        for (TimerListener listener : new ArrayList<>(timerListeners)) {
            listener.timerAdded(timer);
        }
        return timer;
    }

    public void startTimer(Timer timer) {
        // The Timer returned by start replaces the stored one in updateTimer, which finds it by
        // equals; equals must therefore match a timer before and after the change.
        updateTimer(timer.start());
    }

    public void pauseTimer(Timer timer) {
        updateTimer(timer.pause());
    }

    /** Deletes a timer made to be deleted after use, and resets any other. */
    public void resetOrDeleteTimer(Timer timer, int eventLabelId) {
        if (timer.getDeleteAfterUse()) {
            removeTimer(timer);
        } else {
            updateTimer(timer.reset());
        }
    }

    public void removeTimer(Timer timer) {
        final int index = timers.indexOf(timer);
        if (index < 0) {
            return;
        }
        final Timer removed = timers.remove(index);
        for (TimerListener listener : new ArrayList<>(timerListeners)) {
            listener.timerRemoved(removed);
        }
        // Re-arms the expiry callback, because the removed timer may have been the one it was
        // waiting for.
        scheduleExpiry();
    }

    public void addTimerListener(TimerListener listener) {
        timerListeners.add(listener);
    }

    public void removeTimerListener(TimerListener listener) {
        timerListeners.remove(listener);
    }

    private void updateTimer(Timer after) {
        // Found by equals, so the new state takes the old state's place; a timer that is no longer
        // in the list is ignored and no one is notified.
        final int index = timers.indexOf(after);
        if (index < 0) {
            return;
        }
        final Timer before = timers.set(index, after);
        // Listeners hear only of a real change; setting the same instance again notifies no one,
        // though expiry is still rescheduled.
        if (before != after) {
            for (TimerListener listener : new ArrayList<>(timerListeners)) {
                listener.timerUpdated(before, after);
            }
        }
        scheduleExpiry();
    }

    /** Expires every running timer that has reached its end. */
    private void expireTimers() {
        // Walks a copy, so changes that listeners make to the list during updateTimer do not
        // disturb the loop.
        for (Timer timer : new ArrayList<>(timers)) {
            // A timer is treated as done once its remaining time is 0 or less, so a timer that the
            // callback reaches late still expires.
            if (timer.isRunning() && timer.getRemainingTime() <= 0) {
                updateTimer(timer.expire());
            }
        }
        // Runs once more after the loop, so the next wake-up accounts for every expiry made above.
        scheduleExpiry();
    }

    /** Wakes up at the end of the running timer that ends first. */
    private void scheduleExpiry() {
        // Only one wake-up is ever pending, because the old one is removed before a new one is
        // posted.
        handler.removeCallbacks(expireTimers);
        long soonest = Long.MAX_VALUE;
        for (Timer timer : timers) {
            if (timer.isRunning()) {
                // With running timers that have 5000 ms and 30000 ms left, the callback is posted
                // for 5000 ms; with none running, nothing is posted.
                soonest = Math.min(soonest, timer.getRemainingTime());
            }
        }
        if (soonest != Long.MAX_VALUE) {
            // Clamped to 0, so an overdue timer expires on the next pass of the main loop.
            handler.postDelayed(expireTimers, Math.max(0, soonest));
        }
    }

    // Saved timers

    public boolean isSavedTimerListEnabled() {
        return true;
    }

    /** @return the saved timers, newest first */
    public synchronized List<SavedTimer> getSavedTimers() {
        // Returns a copy, so callers cannot change the cached list; all saved-timer methods
        // synchronize on this instance.
        return new ArrayList<>(savedTimers());
    }

    /** The saved timers, read from the preferences the first time. */
    private List<SavedTimer> savedTimers() {
        if (savedTimers == null) {
            savedTimers = new ArrayList<>();
            try {
                // Stored as a JSON array, "[]" when unset; each object's "mlis", "lut" and "ct"
                // values are read into the length, last update and create time.
                final JSONArray array = new JSONArray(prefs.getString(KEY_SAVED_TIMERS, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject object = array.getJSONObject(i);
                    final SavedTimer timer = new SavedTimer();
                    timer.setLength(object.getLong("mlis"));
                    timer.setLastUpdate(object.getLong("lut"));
                    timer.setCreateTime(object.getLong("ct"));
                    savedTimers.add(timer);
                }
            } catch (JSONException e) {
                LogUtils.DEFAULT_LOGGER.e("Unreadable saved timers: " + e);
            }
            // Sorted once, on load; afterwards the order is kept by adding at the front.
            Collections.sort(savedTimers, SavedTimer.comparator);
        }
        return savedTimers;
    }

    /**
     * Puts {@code timer} at the top of the saved timers, in place of an older one of the same
     * length.
     *
     * @return where that older one now stands in the list shown, below the new one; -1 when there
     * was none
     */
    public synchronized int addSavedTimer(SavedTimer timer) {
        final List<SavedTimer> timers = savedTimers();
        // indexOf relies on SavedTimer's equals to find the older entry.
        final int index = timers.indexOf(timer);
        if (index >= 0) {
            timers.remove(index);
        }
        timers.add(0, timer);
        // A match at index 2 gives 3, its former index plus one for the entry now on top.
        return index >= 0 ? index + 1 : -1;
    }

    public synchronized void removeSavedTimer(SavedTimer timer) {
        // Changes only the cache; saveSavedTimers must run for the change to be stored.
        savedTimers().remove(timer);
    }

    /** Stores the saved timers as JSON. */
    public synchronized void saveSavedTimers() {
        final JSONArray array = new JSONArray();
        try {
            // Every timer is converted before anything is written, so a failure on any one leaves
            // the stored value as it was.
            for (SavedTimer timer : savedTimers()) {
                array.put(timer.toJson());
            }
        } catch (JSONException e) {
            LogUtils.DEFAULT_LOGGER.e("Saved timers not stored: " + e);
            return;
        }
        // apply writes in the background, and the list in memory is already up to date.
        prefs.edit().putString(KEY_SAVED_TIMERS, array.toString()).apply();
    }
}
