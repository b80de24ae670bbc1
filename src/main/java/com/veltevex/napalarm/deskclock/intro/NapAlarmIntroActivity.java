/*
 * Intro screen that builds seven pages in order, each with its own background color. It shows the
 * skip button and indicator, colors the skip, next and done buttons and the indicator white, and
 * closes itself on either skip or finish.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.intro.support.IntroActivity;

public class NapAlarmIntroActivity extends IntroActivity {
    @Override
    public void addIntroPages() {
        // Call order sets page order: welcome first, final last.
        addPage(new IntroWelcomeFragment(), ContextCompat.getColor(this, R.color.intro_welcome_background_color));
        addPage(new IntroAlarmFragment(), ContextCompat.getColor(this, R.color.intro_alarm_background_color));
        addPage(new IntroNapAlarmFragment(), ContextCompat.getColor(this, R.color.intro_nap_background_color));
        addPage(new IntroSwipeFragment(), ContextCompat.getColor(this, R.color.intro_swipe_background_color));
        addPage(new IntroSmileFragment(), ContextCompat.getColor(this, R.color.intro_smile_background_color));
        addPage(new IntroShakeFragment(), ContextCompat.getColor(this, R.color.intro_shake_background_color));
        addPage(new IntroFinalFragment(), ContextCompat.getColor(this, R.color.intro_final_background_color));
        showSkipButton(true);
        showIndicator(true);
        setSkipButtonColor(Color.WHITE);
        setNextButtonColor(Color.WHITE);
        setDoneButtonColor(Color.WHITE);
        setIndicatorColor(Color.WHITE);
        // Recorded while the pages are being added, so the intro counts as shown even if the user
        // leaves before finishing.
        DataModel.instance.markIntroShown();
    }

    @Override
    public void onSkip() {
        finish();
    }

    @Override
    public void onFinish() {
        finish();
    }

    /**
     * Page changes need no handling on this screen.
     */
    @Override
    public void onPageChanged(int pos) {

    }
}
