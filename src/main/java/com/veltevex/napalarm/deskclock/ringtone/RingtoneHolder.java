/*
 * Wraps a ringtone URI as an adapter item with its title and permission flag. It also carries two
 * mutable flags, playing and selected, which view holders read when they bind.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.net.Uri;

import com.veltevex.napalarm.deskclock.ItemAdapter;

/**
 * A ringtone in the picker's list: its URI and title, and whether it is selected and playing.
 */
public abstract class RingtoneHolder extends ItemAdapter.ItemHolder<Uri> {
    public final String title;
    public final boolean hasPermissions;
    private boolean playing;
    private boolean selected;

    public RingtoneHolder(Uri uri, String title, boolean hasPermissions) {
        // Every ringtone passes the same id, -1, to ItemHolder.
        super(uri, -1L);
        this.title = title;
        this.hasPermissions = hasPermissions;
    }

    public Uri getUri() {
        return item;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasPermissions() {
        return hasPermissions;
    }

    /** A ringtone without a URI plays nothing. */
    public boolean isSilent() {
        return item == null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only the flag changes; the row shows the new state on its next bind.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
