/*
 * Shows a list preference whose choices are the visible naps, minus the nap ids excluded for this
 * preference's key, and whose value is the nap id the data model stores for that key. The
 * constructor and replaceValue follow the same order: fill excludedValues, build the two parallel
 * lists with loadEntries, push them in as arrays, then look up the selected index to set the value
 * and summary.
 */
package com.veltevex.napalarm.deskclock.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.provider.Nap;

import java.util.ArrayList;
import java.util.List;

public class NapWidgetPreference extends ListPreference {

    /**
     * Nap ids kept as strings; a visible nap whose id is listed here is left out of the choices.
     */
    public ArrayList<String> excludedValues = new ArrayList<>();

    public ArrayList<String> mEntries;

    public ArrayList<String> mEntryValues;

    public NapWidgetPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    /**
     * Swaps former for next in the excluded list; nothing happens unless former is excluded, and
     * entries are rebuilt only when next was not already excluded.
     */
    public void replaceValue(Context context, String former, String next) {
        if (excludedValues.contains(former)) {
            excludedValues.remove(former);
            if (!excludedValues.contains(next)) {
                excludedValues.add(next);
                loadEntries(context);

                setEntries(entryArray());
                setEntryValues(entryValueArray());
                int index = findSelectedIndex();

                if (index != -1) {
                    setValueIndex(index);
                    setSummary(getEntries()[index]);
                } else {
                    setSummary(context.getResources().getString(R.string.nap_widget_not_set));
                }
            }
        }
    }

    public NapWidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();

        // The returned list is cast, so it must be an ArrayList.
        excludedValues = (ArrayList<String>) DataModel.instance.getExcludedNapIds(getKey());
        loadEntries(context);

        setEntries(entryArray());
        setEntryValues(entryValueArray());
        int index = findSelectedIndex();

        if (index != -1) {
            setValueIndex(index);
            setSummary(getEntries()[index]);
        } else {
            setSummary(res.getString(R.string.nap_widget_not_set));
        }
    }

    public final void loadEntries(Context context) {
        final Resources res = context.getResources();
        final List<Nap> showedNap = Nap.getVisible(context.getContentResolver());
        mEntries = new ArrayList<>();
        mEntryValues = new ArrayList<>();
        for (int i = 0; i < showedNap.size(); i++) {
            // Ids are compared as strings, and both lists grow together so index i names the same
            // nap in each; visible ids 3, 5, 7 with "5" excluded give values ["3", "7"].
            if (!excludedValues.contains(showedNap.get(i).id + "")) {
                mEntries.add(showedNap.get(i).getDescription(res).toString());
                mEntryValues.add(String.valueOf(showedNap.get(i).id));
            }
        }
    }

    public CharSequence[] entryArray() {
        return mEntries.toArray(new CharSequence[mEntries.size()]);
    }

    public CharSequence[] entryValueArray() {
        return mEntryValues.toArray(new CharSequence[mEntryValues.size()]);
    }

    /**
     * Returns the position of the stored widget nap id among the entry values, or -1 when it is
     * absent or excluded; with values ["3", "7"] and stored "7" it returns 1.
     */
    public int findSelectedIndex() {
        final String selectedNapId = DataModel.instance.getWidgetNapId(getKey());
        for (int i = 0; i < mEntryValues.size(); i++) {
            if (mEntryValues.get(i).equals(selectedNapId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Leaves the summary as it was when value matches no entry.
     */
    public void updateSummary(String value) {
        for (int i = 0; i < mEntryValues.size(); i++) {
            if (mEntryValues.get(i).equals(value)) {
                setSummary(getEntries()[i]);
                return;
            }
        }
    }
}
