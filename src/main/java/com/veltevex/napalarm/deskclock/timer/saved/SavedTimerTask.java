/*
 * Adds the timer in its public field to the data model and then persists the saved timers, off the
 * main thread; the field must be set before execute.
 */
package com.veltevex.napalarm.deskclock.timer.saved;

import android.os.AsyncTask;

import com.veltevex.napalarm.deskclock.data.DataModel;

public class SavedTimerTask extends AsyncTask<Void, Void, Void> {
    public SavedTimer timer;

    @Override
    public Void doInBackground(Void... params) {
        DataModel.instance.addSavedTimer(this.timer);
        DataModel.instance.saveSavedTimers();

        return null;
    }
}
