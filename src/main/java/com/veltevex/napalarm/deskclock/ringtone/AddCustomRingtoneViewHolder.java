/*
 * Builds the row that offers ways to add a custom ringtone and turns taps on its local or Deezer
 * entries into item-click notifications. The Factory inflates the ringtone_add_custom layout, the
 * constructor wires the click listeners, and onClick forwards the tapped entry's view id.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ItemAdapter;

/**
 * <p>ViewHolder that shows options for acquiring a custom ringtone to use
 * in an alarm.</p>
 */
public final class AddCustomRingtoneViewHolder extends ItemAdapter.ItemViewHolder<AddCustomRingtoneHolder>
        implements View.OnClickListener {
    public static class Factory implements ItemAdapter.ItemViewHolder.Factory {
        public final LayoutInflater inflater;

        public Factory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ItemAdapter.ItemViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
            // The view is not attached here because attachToRoot is false; the RecyclerView
            // attaches rows itself. viewType is ignored, since this factory builds only this one
            // layout.
            View view = inflater.inflate(R.layout.ringtone_add_custom, parent, false);
            return new AddCustomRingtoneViewHolder(view);
        }
    }

    AddCustomRingtoneViewHolder(View root) {
        super(root);

        root.setOnClickListener(this);

        // Either entry may be missing from the layout, so a listener is set only when findViewById
        // finds the view.
        View localRingtoneView = root.findViewById(R.id.local_ringtone);
        if (localRingtoneView != null)
            localRingtoneView.setOnClickListener(this);

        View deezerRingtoneView = root.findViewById(R.id.deezer_ringtone);
        if (deezerRingtoneView != null)
            deezerRingtoneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A click on any other view, including the root unless it carries one of these ids,
            // matches no case and sends nothing.
            case R.id.local_ringtone:
                notifyItemClicked(R.id.local_ringtone);
                break;
            case R.id.deezer_ringtone:
                notifyItemClicked(R.id.deezer_ringtone);
                break;
        }
    }
}
