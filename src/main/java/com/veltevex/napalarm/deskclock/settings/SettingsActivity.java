/*
 * Hosts a preference screen whose change listener writes each setting into DataModel and reports
 * it to GaTracker. Thresholds are stored as integers, and the snooze choice updates its own
 * summary. The two widget nap choices are kept apart: choosing a nap for one widget swaps it out
 * of the other widget's list and tells the chosen widget's provider by broadcast.
 */
package com.veltevex.napalarm.deskclock.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.alarmclock.MediumNapAppWidgetProvider;
import com.veltevex.napalarm.alarmclock.ShortNapAppWidgetProvider;
import com.veltevex.napalarm.deskclock.BaseActivity;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.tracker.GaTracker;

/**
 * The settings: dismissal thresholds, the naps of the widgets, the premium block and the snooze
 * length.
 */
public class SettingsActivity extends BaseActivity {
    /** The highest smile threshold: five labels, 0 to 4. */
    public static final int SMILE_THRESHOLD_MAX = 4;

    /**
     * Actions of the broadcasts that tell each widget provider its nap changed.
     */
    private static final String SHORT_SETTING_CHANGE = "com.veltevex.napalarm.ShortNapAppWidgetProvider.SHORT_NAP_SETTING_CHANGE";
    private static final String MEDIUM_SETTING_CHANGE = "com.veltevex.napalarm.MediumNapAppWidgetProvider.MEDIUM_NAP_SETTING_CHANGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setupActionBar(this);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            // Every key must exist in R.xml.settings; otherwise findPreference returns null and
            // the listener call fails.
            for (String key : new String[]{DataModel.KEY_SHAKE_THRESHOLD, DataModel.KEY_SMILE_THRESHOLD,
                    DataModel.KEY_SNOOZE_MINUTES, DataModel.WIDGET_SETTING_KEYS[0], DataModel.WIDGET_SETTING_KEYS[1]}) {
                findPreference(key).setOnPreferenceChangeListener(this);
            }
            final SimpleMenuPreference snooze = findPreference(DataModel.KEY_SNOOZE_MINUTES);
            // The summary starts as the stored entry, and onPreferenceChange keeps it current.
            snooze.setSummary(snooze.getEntry());
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final Context context = preference.getContext();
            final String key = preference.getKey();
            if (DataModel.KEY_SHAKE_THRESHOLD.equals(key) || DataModel.KEY_SMILE_THRESHOLD.equals(key)) {
                // Threshold preferences must deliver an Integer, or the cast throws.
                DataModel.instance.setThreshold(key, (Integer) newValue);
                GaTracker.sendPreferenceChangeValue(context, key, (Integer) newValue);
                return true;
            }
            if (DataModel.KEY_SNOOZE_MINUTES.equals(key)) {
                final SimpleMenuPreference snooze = (SimpleMenuPreference) preference;
                // The new value must be one of the entry values; its index picks the label shown,
                // so a value at index 2 shows entries[2].
                snooze.setSummary(snooze.getEntries()[snooze.findIndexOfValue((String) newValue)]);
                GaTracker.sendPreferenceChange(context, key);
                return true;
            }
            // A nap widget: the nap chosen here leaves the other widget's list.
            final boolean isShort = DataModel.WIDGET_SETTING_KEYS[0].equals(key);
            // The old nap is read before setSetting overwrites it, so the other widget's list can
            // take it back while giving up the new one.
            final String former = DataModel.instance.getSetting(key);
            final String next = (String) newValue;
            DataModel.instance.setSetting(key, next);
            ((NapWidgetPreference) preference).updateSummary(next);
            final NapWidgetPreference other = findPreference(DataModel.WIDGET_SETTING_KEYS[isShort ? 1 : 0]);
            other.replaceValue(context, former, next);
            context.sendBroadcast(new Intent(context, isShort ? ShortNapAppWidgetProvider.class : MediumNapAppWidgetProvider.class)
                    .setAction(isShort ? SHORT_SETTING_CHANGE : MEDIUM_SETTING_CHANGE));
            GaTracker.sendPreferenceChange(context, key);
            // Returning true lets the preference save the new value as well.
            return true;
        }
    }
}
