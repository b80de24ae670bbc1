/*
 * Shows a section header row. The Factory inflates the layout whose id is the requested view type,
 * and bind sets the row's text from the HeaderHolder's title resource.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ItemAdapter;

/**
 * <p>A section header for grouping adapter data into categories.</p>
 */
public final class HeaderViewHolder extends ItemAdapter.ItemViewHolder<HeaderHolder> {
    public static class Factory implements ItemAdapter.ItemViewHolder.Factory {
        public final LayoutInflater inflater;

        public Factory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ItemAdapter.ItemViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
            // viewType is used as the layout resource id, matching HeaderHolder.getViewType, so
            // this factory only works for view types that are layout ids.
            View view = inflater.inflate(viewType, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    public final TextView titleView;

    HeaderViewHolder(View root) {
        super(root);
        titleView = root.findViewById(R.id.ringtone_item_header);
    }

    @Override
    public void bind(HeaderHolder holder) {
        // setText(int) resolves the id as a string resource and does not print the number.
        titleView.setText(holder.getTitleRes());
    }
}
