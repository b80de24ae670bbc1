/*
 * Wraps one saved timer as an adapter item, passing the timer and -1L to the base holder; its view
 * type is the saved timer layout, which SavedTimerViewHolder.Factory inflates.
 */
package com.veltevex.napalarm.deskclock.timer.saved;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ItemAdapter;

public class SavedTimerHolder extends ItemAdapter.ItemHolder<SavedTimer> {
    public SavedTimer timer;

    public SavedTimerHolder(SavedTimer timer) {
        super(timer, -1L);
        this.timer = timer;
    }

    @Override
    public int getViewType() {
        return R.layout.saved_timer_layout;
    }

    public SavedTimer getTimer() {
        return this.timer;
    }
}
