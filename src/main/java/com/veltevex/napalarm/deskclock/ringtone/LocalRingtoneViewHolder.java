/*
 * Binds one local track's holder to its row and turns taps into click codes for the adapter. bind
 * reads the title, artist, album art path and the playing and selected flags from the holder.
 * onClick picks CLICK_CHOOSE, CLICK_PLAY or CLICK_STOP and passes it to notifyItemClicked. The row
 * and its play button share this one listener.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ItemAdapter;

import java.io.File;

/**
 * A local track in the picker: album art, title, artist and a play or stop button. A tap on the
 * row chooses the track (10), on the button plays (11) or stops (12) its preview.
 */
public class LocalRingtoneViewHolder extends ItemAdapter.ItemViewHolder<LocalRingtoneHolder>
        implements View.OnClickListener {
    public static final int CLICK_CHOOSE = 10;
    public static final int CLICK_PLAY = 11;
    public static final int CLICK_STOP = 12;

    public final ImageView albumArtView;
    public final TextView titleView;
    public final TextView artistView;
    public final ImageView playButton;

    public LocalRingtoneViewHolder(View itemView) {
        super(itemView);
        albumArtView = itemView.findViewById(R.id.ringtone_album_art);
        titleView = itemView.findViewById(R.id.ringtone_title);
        artistView = itemView.findViewById(R.id.ringtone_artist);
        playButton = itemView.findViewById(R.id.ringtone_play);
        itemView.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public void bind(LocalRingtoneHolder holder) {
        titleView.setText(holder.getTitle());
        artistView.setText(holder.getArtist());
        // A null or empty album art path falls back to a clock icon; any other value is read as a
        // file path.
        if (TextUtils.isEmpty(holder.getAlbumArt())) {
            albumArtView.setImageResource(R.drawable.ic_setting_clock);
        } else {
            albumArtView.setImageURI(Uri.fromFile(new File(holder.getAlbumArt())));
        }
        // The icon shows the action a tap will take: stop while playing, start otherwise.
        playButton.setImageResource(holder.isPlaying() ? R.drawable.ic_stop_white_24dp : R.drawable.ic_start_white_24dp);
        // The activated state lets the row's background mark the selected track.
        itemView.setActivated(holder.isSelected());
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            // The code depends on the holder's current playing flag, so a tap on a playing row's
            // button sends CLICK_STOP. The button's tap is handled here and not also as a row tap.
            notifyItemClicked(getItemHolder().isPlaying() ? CLICK_STOP : CLICK_PLAY);
        } else {
            notifyItemClicked(CLICK_CHOOSE);
        }
    }

    public static class Factory implements ItemAdapter.ItemViewHolder.Factory {
        private final LayoutInflater inflater;

        public Factory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ItemAdapter.ItemViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the parent adds the row itself.
            return new LocalRingtoneViewHolder(inflater.inflate(R.layout.local_ringtone_item_sound, parent, false));
        }
    }
}
