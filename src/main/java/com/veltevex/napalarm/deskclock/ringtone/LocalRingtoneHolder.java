package com.veltevex.napalarm.deskclock.ringtone;

import android.net.Uri;

import com.veltevex.napalarm.R;

/**
 * <p>Custom ringtone adapter item that represents a single local audio track.</p>
 */
public class LocalRingtoneHolder extends RingtoneHolder {

    // Album id of audio object.
    public long albumId;
    // primary artist of audio object.
    public String artist;
    // duration of audio object.
    public long duration;

    // album art path.
    public String albumArt;

    /**
     * albumArt is not set here; the loader fills it after a second query, so it may stay null.
     */
    public LocalRingtoneHolder(long id, Uri uri, String title, String artist, boolean isLocal, String filePath,
                               long albumId, long duration) {
        super(uri, title, isLocal);
        this.duration = duration;
        this.artist = artist;
        this.albumId = albumId;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public String getArtist() {
        return this.artist;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    @Override
    public int getViewType() {
        // Positive layout id; CustomRingtoneHolder uses a negated id, so the two never share a
        // view type.
        return R.layout.local_ringtone_item_sound;
    }
}
