/*
 * One intro page for the alarm feature: it supplies its layout, white title and description colors
 * and the alarm strings, then animates its own content during swipes. onViewCreated must run
 * before transformPage, because transformPage moves alarmView, which is only looked up there.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.os.Bundle;
import android.view.View;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.support.BaseIntroFragment;
import com.veltevex.napalarm.deskclock.intro.support.CustomAnimationPageTransformerDelegate;

public class IntroAlarmFragment extends BaseIntroFragment implements CustomAnimationPageTransformerDelegate {

    /**
     * Icon view from the page layout, set in onViewCreated and null before then.
     */
    public View alarmView;

    @Override
    public int getLayoutResId() {
        return R.layout.intro_alarm_layout;
    }

    @Override
    public int getTitleColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.intro_alarm_title);
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public int getDescriptionColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getDescription() {
        return resolveString(R.string.intro_alarm_describe);
    }

    @Override
    public int getButtonResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alarmView = view.findViewById(R.id.icIntroAlarm);
    }

    @Override
    public void onPageScrolled(float fraction) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * The icon slides right by |position| page widths and fades four times faster than the text.
     * At position 0.25 it is shifted a quarter width with alpha 0, while title and description sit
     * at 1 - 0.4375 = 0.5625. The sign is dropped, so the page looks the same whichever side it
     * leaves by.
     */
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        float absPosition = Math.abs(position);
        alarmView.setTranslationX(pageWidth * absPosition);
        alarmView.setAlpha(1 - 4 * absPosition);
        titleView.setAlpha(1 - absPosition * 1.75f);
        descriptionView.setAlpha(1 - absPosition * 1.75f);
    }
}
