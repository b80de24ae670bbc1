/*
 * Runs saved-timer persistence off the main thread. saveTimers only writes the current list, while
 * updateTimer removes the given timer from the data model and then writes the list.
 */
package com.veltevex.napalarm.deskclock.timer.saved;

import android.os.AsyncTask;

import com.veltevex.napalarm.deskclock.data.DataModel;

public class SavedTimerUpdateHandler {
    public SavedTimerUpdateHandler() {
        super();
    }

    public void saveTimers() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                DataModel.instance.saveSavedTimers();

                return null;
            }
        }.execute(new Void[]{});
    }

    public void updateTimer(final SavedTimer timer) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                // Removal comes before the save so the written list no longer holds this timer.
                DataModel.instance.removeSavedTimer(timer);
                DataModel.instance.saveSavedTimers();

                return null;
            }
        }.execute(new Void[]{});
    }

}
