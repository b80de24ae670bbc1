/*
 * First intro page: it supplies the welcome layout, white colors and the welcome strings. When
 * swiped it turns and fades its icon rather than sliding it, and it fades the text. welcomeView is
 * found in onViewCreated and used by transformPage, so that order is required.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.os.Bundle;
import android.view.View;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.support.BaseIntroFragment;
import com.veltevex.napalarm.deskclock.intro.support.CustomAnimationPageTransformerDelegate;

public class IntroWelcomeFragment extends BaseIntroFragment implements CustomAnimationPageTransformerDelegate {

    /**
     * Icon view from the welcome layout, assigned in onViewCreated.
     */
    public View welcomeView;

    @Override
    public int getLayoutResId() {
        return R.layout.intro_welcome_layout;
    }

    @Override
    public int getTitleColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.intro_welcome_title);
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
        return resolveString(R.string.intro_welcome_describe);
    }

    @Override
    public int getButtonResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        welcomeView = view.findViewById(R.id.icWelcome);
    }

    @Override
    public void onPageScrolled(float fraction) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * The icon rotates -60 × |position| degrees and fades one-for-one with distance. At position
     * 0.5 it is turned -30 degrees at alpha 0.5, while title and description are at 1 - 0.875 =
     * 0.125. The page width is not needed here.
     */
    @Override
    public void transformPage(View page, float position) {

        float absPosition = Math.abs(position);
        welcomeView.setRotation(-60 * absPosition);
        welcomeView.setAlpha(1 - absPosition );
        titleView.setAlpha(1 - absPosition * 1.75f);
        descriptionView.setAlpha(1 - absPosition * 1.75f);
    }
}
