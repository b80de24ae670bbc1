package com.veltevex.napalarm.deskclock.ringtone;

import android.net.Uri;

import com.veltevex.napalarm.deskclock.ItemAdapter;

/**
 * <p>Custom ringtone adapter item that represents the option for adding a new ringtone.</p>
 */
public final class AddCustomRingtoneHolder extends ItemAdapter.ItemHolder<Uri> {
    /**
     * Carries no item and the id -1L, since this row stands for an action rather than a ringtone.
     */
    public AddCustomRingtoneHolder() {
        super(null, -1L);
    }

    @Override
    public int getViewType() {
        // MIN_VALUE cannot equal any layout id or any negated layout id used as a view type.
        return Integer.MIN_VALUE;
    }
}
