/*
 * Shows a seek bar for the smile threshold and keeps it in step with the stored setting. Unlike
 * the shake bar, the position is the threshold itself, from 0 to
 * SettingsActivity.SMILE_THRESHOLD_MAX. Binding sets the bar from DataModel, and user drags report
 * the raw position to the preference change listener. Every change updates the label, and the
 * preview starts the smile demo activity in a fresh task.
 */
package com.veltevex.napalarm.deskclock.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.PreferenceViewHolder;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSmileActivity;

public class SmileThresholdPreference extends SeekBarDemoPreference {
    public SmileThresholdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Programmatic moves, including the one in onBindViewHolder, arrive with fromUser
                // false and are not reported as preference changes.
                if (fromUser) {
                    final OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                    if (listener != null) {
                        // No offset is applied; for example, position 3 is reported as threshold
                        // 3.
                        listener.onPreferenceChange(SmileThresholdPreference.this, progress);
                    }
                }
                // Runs for every change, so the label also follows the value set at bind time.
                showLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    @Override
    public View.OnAttachStateChangeListener getAttachStateListener() {
        // Empty callbacks; attach and detach need no work for this row.
        return new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
    }

    @Override
    public void startPreview() {
        final Intent intent = new Intent(getContext().getApplicationContext(),
                DemoSmileActivity.class);
        // setFlags clears earlier flags, then NEW_TASK is added; CLEAR_TASK only takes effect with
        // NEW_TASK, so the demo opens in a cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final int initialValue = DataModel.instance.getSmileThreshold();
        // The max is set before the progress, so a stored value up to SMILE_THRESHOLD_MAX is shown
        // as is rather than checked against an older range.
        seekBar.setMax(SettingsActivity.SMILE_THRESHOLD_MAX);
        seekBar.setProgress(initialValue);
    }

    @Override
    public int getLabelsArrayResource() {
        return R.array.smile_threshold_summary;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_smile;
    }
}
