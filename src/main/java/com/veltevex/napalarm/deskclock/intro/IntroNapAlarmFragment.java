/*
 * Intro page for nap alarms: it supplies its layout, white title and description colors and the
 * nap strings, and animates its icon and text during swipes. transformPage uses napView, so
 * onViewCreated must have found it first.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.os.Bundle;
import android.view.View;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.support.BaseIntroFragment;
import com.veltevex.napalarm.deskclock.intro.support.CustomAnimationPageTransformerDelegate;

public class IntroNapAlarmFragment extends BaseIntroFragment implements CustomAnimationPageTransformerDelegate {

    /**
     * Icon view from the nap layout, assigned in onViewCreated.
     */
    public View napView;

    @Override
    public int getLayoutResId() {
        return R.layout.intro_nap_layout;
    }

    @Override
    public int getTitleColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.intro_nap_title);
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
        return resolveString(R.string.intro_nap_describe);
    }

    @Override
    public int getButtonResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        napView = view.findViewById(R.id.icIntroNap);
    }

    @Override
    public void onPageScrolled(float fraction) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * The icon moves right by |position| page widths and its alpha falls four times as fast as the
     * text's. At position 0.2 the icon is a fifth of a width over at alpha 0.2, while title and
     * description are at 1 - 0.35 = 0.65.
     */
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        float absPosition = Math.abs(position);
        napView.setTranslationX(pageWidth * absPosition);
        napView.setAlpha(1 - 4 * absPosition);
        titleView.setAlpha(1 - absPosition * 1.75f);
        descriptionView.setAlpha(1 - absPosition * 1.75f);
    }
}
