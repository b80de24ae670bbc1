/*
 * Shows one saved timer as hours, minutes and seconds and reports taps to the item adapter. The
 * constructor builds a template once, with bidi-wrapped placeholders and half-size unit labels.
 * bind splits the timer's millisecond length into three numbers and fills them into that template.
 * onClick tells delete taps apart from taps on the time, and the Factory inflates the matching
 * layout.
 */
package com.veltevex.napalarm.deskclock.timer.saved;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.FormattedTextUtils;
import com.veltevex.napalarm.deskclock.ItemAdapter;
import com.veltevex.napalarm.deskclock.uidata.UiDataModel;

public class SavedTimerViewHolder extends ItemAdapter.ItemViewHolder<SavedTimerHolder> implements View.OnClickListener {
    public View deleteButton;
    public TextView timeView;
    public CharSequence timeTemplate;

    public SavedTimerViewHolder(View view) {
        super(view);
        this.timeView = view.findViewById(R.id.saved_timer_time);
        this.deleteButton = view.findViewById(R.id.saved_timer_delete);
        // Each label and placeholder is wrapped for a left-to-right context, so numbers and labels
        // keep their order in right-to-left locales.
        BidiFormatter bidiFormatter = BidiFormatter.getInstance(false);
        Context context = view.getContext();
        String hoursUnicode = bidiFormatter.unicodeWrap(context.getString(R.string.hours_label));
        String minutesUnicode = bidiFormatter.unicodeWrap(context.getString(R.string.minutes_label));
        String secondsUnicode = bidiFormatter.unicodeWrap(context.getString(R.string.seconds_label));

        // Each number sits before its unit label, which is drawn at half size. Placeholders ^1 to
        // ^3 survive this expansion so bind can fill in the numbers for each bound timer.
        this.timeTemplate = TextUtils.expandTemplate("^1^4 ^2^5 ^3^6",
                bidiFormatter.unicodeWrap("^1"),
                bidiFormatter.unicodeWrap("^2"),
                bidiFormatter.unicodeWrap("^3"),
                FormattedTextUtils.formatText(hoursUnicode, new RelativeSizeSpan(0.5F)),
                FormattedTextUtils.formatText(minutesUnicode, new RelativeSizeSpan(0.5F)),
                FormattedTextUtils.formatText(secondsUnicode, new RelativeSizeSpan(0.5F)));

        // Both the delete button and the time text send their taps to onClick.
        this.deleteButton.setOnClickListener(this);
        this.timeView.setOnClickListener(this);
    }

    @Override
    public void bind(SavedTimerHolder savedTimerHolder) {
        long savedTime = savedTimerHolder.getTimer().getLength();

        // Splits the length into whole units. For example, 3,725,000 ms gives 1 hour and leaves
        // 125,000, then 2 minutes and leaves 5,000, then 5 seconds; any leftover milliseconds are
        // dropped.
        int hours = (int) (savedTime / 3600000L);
        savedTime -= hours * 3600000L;

        int minutes = (int) (savedTime / 60000L);
        savedTime -= minutes * 60000L;

        int seconds = (int) (savedTime / 1000L);

        UiDataModel uiDataModel = UiDataModel.instance;

        this.timeView.setText(TextUtils.expandTemplate(this.timeTemplate,
                uiDataModel.getFormattedNumber(hours, 2),
                uiDataModel.getFormattedNumber(minutes, 2),
                uiDataModel.getFormattedNumber(seconds, 2)));
    }

    @Override
    public void onClick(View view) {
        // The delete button reports 21 and every other view, here the time text, reports 20 to the
        // adapter's click listener.
        if (view.getId() == R.id.saved_timer_delete) {
            this.notifyItemClicked(21);
        } else {
            this.notifyItemClicked(20);
        }
    }

    public static class Factory implements ItemAdapter.ItemViewHolder.Factory {
        public final LayoutInflater inflater;

        public Factory(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        @Override
        public ItemAdapter.ItemViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
            // Always inflates the saved timer layout, whatever viewType is passed.
            View view = this.inflater.inflate(R.layout.saved_timer_layout, parent, false);
            return new SavedTimerViewHolder(view);
        }
    }
}
