/*
 * Provides the shared row for a slider preference with an icon, a label summary and a preview
 * button, while subclasses supply the icon, the label array, the listeners and the preview action.
 * Each bind looks up the views again, reloads the labels and attaches fresh listeners, so the
 * fields refer to the most recently bound row.
 */
package com.veltevex.napalarm.deskclock.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.veltevex.napalarm.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SeekBarDemoPreference extends Preference implements View.OnClickListener {

    public static final String TAG = "SeekBarDemoPreference";
    public ArrayList<String> labels;
    public SeekBar seekBar;
    public View.OnAttachStateChangeListener attachStateListener;
    public Button previewButton;
    public ImageView mIcon;
    public TextView mSummary;

    public SeekBarDemoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the label at position in the summary; positions past the end of the label array are
     * ignored, so a slider with more steps than labels keeps its last shown text.
     */
    public void showLabel(int position) {
        if (position < labels.size()) {
            mSummary.setText(labels.get(position));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the preview button starts a preview; clicks from other views fall through.
        switch (view.getId()) {
            case R.id.previewButton: {
                startPreview();
                break;
            }
            default: {
                break;
            }
        }
    }

    public abstract void startPreview();

    public abstract int getIconResource();

    public abstract int getLabelsArrayResource();

    public abstract SeekBar.OnSeekBarChangeListener getSeekBarListener();

    public abstract View.OnAttachStateChangeListener getAttachStateListener();

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row itself takes no clicks, leaving input to the slider and the preview button.
        holder.itemView.setClickable(false);
        // The listener of the previous bind comes off its slider, so a slider bound again has one.
        if (seekBar != null) {
            seekBar.removeOnAttachStateChangeListener(attachStateListener);
        }
        seekBar = (SeekBar) holder.findViewById(R.id.slider);
        mIcon = (ImageView) holder.findViewById(R.id.shake_icon);
        previewButton = (Button) holder.findViewById(R.id.previewButton);
        mSummary = (TextView) holder.findViewById(R.id.summary);

        final Resources res = getContext().getResources();
        // Labels are reloaded from resources on every bind, so showLabel indexes into the array
        // the subclass names now.
        labels = new ArrayList<>(Arrays.asList(res.getStringArray(getLabelsArrayResource())));

        mIcon.setImageResource(getIconResource());
        seekBar.setEnabled(true);
        // The change listener below replaces the previous one.
        attachStateListener = getAttachStateListener();
        seekBar.addOnAttachStateChangeListener(attachStateListener);
        seekBar.setOnSeekBarChangeListener(getSeekBarListener());

        previewButton.setOnClickListener(this);
    }
}
