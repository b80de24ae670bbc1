/*
 * Builds three two-digit number fields, with colons between them, for hours, minutes and seconds,
 * and turns their text into a length in milliseconds. Every edit runs one shared watcher, whether
 * typed or made by reset, setTime or setState. The watcher asks the fragment given through
 * setFabContainer to update its floating button at once, so edits made before that call update
 * nothing. getState and setState pass the three values as an int array, so a state handed to
 * setState must come from getState.
 */
package com.veltevex.napalarm.deskclock.timer;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevex.napalarm.deskclock.DeskClockFragment;

import java.io.Serializable;

/**
 * The entry of a new timer's length: hours, minutes and seconds, two digits each.
 */
public class TimerTextSetupView extends LinearLayout {
    /**
     * Index 0 holds hours, 1 minutes and 2 seconds; value, setTime and getTimeInMillis all rely on
     * this order.
     */
    private final EditText[] fields = new EditText[3];
    private DeskClockFragment fabContainer;

    public TimerTextSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Null until setFabContainer is called, so edits made during construction are
                // ignored.
                if (fabContainer != null) {
                    fabContainer.updateFab(DeskClockFragment.FAB_IMMEDIATE);
                }
            }
        };
        for (int i = 0; i < fields.length; i++) {
            // A colon goes before every field but the first, giving five children in the order
            // field, colon, field, colon, field.
            if (i > 0) {
                final TextView separator = new TextView(context);
                separator.setText(":");
                separator.setTextSize(32);
                addView(separator);
            }
            final EditText field = new EditText(context);
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Two characters at most, so with digits-only input a field holds 0 to 99.
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            field.setHint("00");
            field.setTextSize(32);
            field.setGravity(Gravity.CENTER);
            field.addTextChangedListener(watcher);
            fields[i] = field;
            addView(field);
        }
    }

    public void setFabContainer(DeskClockFragment fabContainer) {
        this.fabContainer = fabContainer;
    }

    public void reset() {
        // Each field is emptied, which value reads as 0; each change runs the watcher, so the
        // button is updated three times.
        for (EditText field : fields) {
            field.setText("");
        }
    }

    public Serializable getState() {
        return new int[]{value(0), value(1), value(2)};
    }

    public void setState(Serializable state) {
        // Expects the three-element int array that getState builds; any other Serializable fails
        // the cast.
        final int[] time = (int[]) state;
        setTime(time[0], time[1], time[2]);
    }

    public void setTime(int hours, int minutes, int seconds) {
        // Numbers are set without padding, so 5 minutes shows as "5" rather than "05".
        fields[0].setText(String.valueOf(hours));
        fields[1].setText(String.valueOf(minutes));
        fields[2].setText(String.valueOf(seconds));
    }

    public boolean hasValidInput() {
        // False when every field is empty or zero.
        return getTimeInMillis() > 0;
    }

    public long getTimeInMillis() {
        // The arithmetic is long from the first multiplication on. Example: 1, 30 and 5 give (1 ×
        // 60 + 30) × 60 + 5 = 5405 seconds, which is 5 405 000 ms.
        return ((value(0) * 60L + value(1)) * 60L + value(2)) * 1000L;
    }

    public void clearInputFocus() {
        for (EditText field : fields) {
            field.clearFocus();
        }
    }

    /** @return the window token of the fields, which stays after their focus is cleared */
    public IBinder getCurrentFocusView() {
        return getWindowToken();
    }

    private int value(int index) {
        final CharSequence text = fields[index].getText();
        // An empty field counts as 0; otherwise the text is parsed as a decimal number.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text.toString());
    }
}
