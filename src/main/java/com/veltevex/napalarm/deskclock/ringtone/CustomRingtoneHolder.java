/*
 * Wraps a CustomRingtone as a ringtone list item, passing its uri, title and permission flag to
 * RingtoneHolder.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.CustomRingtone;

/**
 * <p>Custom ringtone adapter item that represents a single custom ringtone.</p>
 */
public class CustomRingtoneHolder extends RingtoneHolder {

    public CustomRingtoneHolder(CustomRingtone customRingtone) {
        super(customRingtone.getUri(), customRingtone.getTitle(), customRingtone.hasPermissions());
    }

    @Override
    public int getViewType() {
        // Negating the layout id gives a view type that differs from the positive resource id
        // itself.
        return -R.layout.ringtone_item_sound;
    }
}
