/*
 * Background loader that turns the data model's saved timers into adapter holders, one
 * SavedTimerHolder for each non-null timer.
 */
package com.veltevex.napalarm.deskclock.timer.saved;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.veltevex.napalarm.deskclock.ItemAdapter;
import com.veltevex.napalarm.deskclock.data.DataModel;

import java.util.ArrayList;
import java.util.List;

public class SavedTimerLoader extends AsyncTaskLoader<List<ItemAdapter.ItemHolder<SavedTimer>>> {
    public SavedTimerLoader(Context context) {
        super(context);
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Forces a fresh load on every start, so the list is rebuilt from DataModel rather than
        // taken from an earlier result.
        this.forceLoad();
    }

    @Override
    public List<ItemAdapter.ItemHolder<SavedTimer>> loadInBackground() {
        ArrayList<ItemAdapter.ItemHolder<SavedTimer>> holders = new ArrayList<ItemAdapter.ItemHolder<SavedTimer>>();

        List<SavedTimer> timers = DataModel.instance.getSavedTimers();

        // A null list and null entries are skipped, so the result is never null; with no timers it
        // is an empty list.
        if (timers != null) {
            for (SavedTimer timer : timers) {
                if (timer != null) {
                    holders.add(new SavedTimerHolder(timer));
                }
            }
        }

        return holders;
    }
}
