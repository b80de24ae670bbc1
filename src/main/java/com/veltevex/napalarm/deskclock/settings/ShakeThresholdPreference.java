/*
 * Shows a seek bar for the shake threshold and keeps it in step with the stored setting. Binding
 * reads the stored threshold from DataModel and subtracts 5 to get the bar position. A user drag
 * reports the position plus 5 to the preference change listener, so both directions use the same
 * offset. Every position change updates the label, and the preview starts the shake demo activity
 * in a fresh task.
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
import com.veltevex.napalarm.deskclock.intro.demo.DemoShakeActivity;

public class ShakeThresholdPreference extends SeekBarDemoPreference {
    public ShakeThresholdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Programmatic changes such as setProgress in onBindViewHolder arrive with
                // fromUser false, so binding never reports a change back to the listener.
                if (fromUser) {
                    // Progress 0..4 maps to a threshold of 5..9
                    final OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                    if (listener != null) {
                        listener.onPreferenceChange(ShakeThresholdPreference.this, progress + 5);
                    }
                }
                // Called for user and programmatic changes alike, so the label also matches the
                // position set at bind time.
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
        // Both callbacks are empty, so attaching or detaching the row triggers nothing here.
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
                DemoShakeActivity.class);
        // setFlags replaces any earlier flags before NEW_TASK is added; CLEAR_TASK only works
        // together with NEW_TASK, and the pair starts the demo in a cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final int initialValue = DataModel.instance.getShakeThreshold();
        // The 0..4 range allows thresholds 5 to 9; the max is set before the progress so the
        // progress is checked against this range.
        seekBar.setMax(4);
        // Example: a stored threshold of 7 puts the bar at position 2, and dragging it back to 2
        // reports 7 again.
        seekBar.setProgress(initialValue - 5);
    }

    @Override
    public int getLabelsArrayResource() {
        return R.array.shake_threshold_summary;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_shake;
    }
}
