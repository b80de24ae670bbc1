/*
 * Section header list item that holds only a title string resource; it has no uri and uses -1 as
 * its id.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.net.Uri;

import androidx.annotation.StringRes;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.ItemAdapter;

/**
 * <p>Section header adapter item.</p>
 */
public final class HeaderHolder extends ItemAdapter.ItemHolder<Uri> {
    @StringRes
    public final int titleRes;

    public HeaderHolder(@StringRes int titleRes) {
        super(null, -1L);
        this.titleRes = titleRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getViewType() {
        // The view type is the header layout id itself, which HeaderViewHolder.Factory inflates
        // directly.
        return R.layout.ringtone_item_header;
    }
}
