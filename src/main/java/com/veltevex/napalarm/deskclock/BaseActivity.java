/*
 * A subclass picks its look by overriding getActivityAppStyle, and onCreate applies that style's
 * theme before the superclass builds anything. setupActionBar is a separate static helper that any
 * AppCompat activity can call.
 */
package com.veltevex.napalarm.deskclock;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.veltevex.napalarm.R;

/**
 * Base activity of the app: applies the theme of the screen's style.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each style carries the theme resource id that onCreate applies.
     */
    public enum ActivityAppStyle {
        DESK_CLOCK(R.style.DeskClockTheme),
        LOCAL_RINGTONE(R.style.LocalRingtoneTheme),
        SMILE(R.style.SmileTheme);

        public final int themeResId;

        ActivityAppStyle(int themeResId) {
            this.themeResId = themeResId;
        }
    }

    /** Shows the up arrow on the activity's action bar. */
    public static void setupActionBar(AppCompatActivity activity) {
        final ActionBar actionBar = activity.getSupportActionBar();
        // An activity whose theme has no action bar gets null here and is left as it is.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public ActivityAppStyle getActivityAppStyle() {
        return ActivityAppStyle.DESK_CLOCK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that every view inflated afterwards picks
        // up its attributes.
        setTheme(getActivityAppStyle().themeResId);
        super.onCreate(savedInstanceState);
    }
}
