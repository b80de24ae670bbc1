/*
 * Intro page for the swipe feature. It supplies its layout, white colors and swipe strings, and it
 * shows the inherited action button, wired to open DemoSwipeActivity. During swipes it slides and
 * fades its icon and fades the text. onViewCreated must run before transformPage and before any
 * click, since it sets both the icon reference and the button.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSwipeActivity;
import com.veltevex.napalarm.deskclock.intro.support.BaseIntroFragment;
import com.veltevex.napalarm.deskclock.intro.support.CustomAnimationPageTransformerDelegate;

public class IntroSwipeFragment extends BaseIntroFragment implements CustomAnimationPageTransformerDelegate {

    /**
     * Icon view from the swipe layout, assigned in onViewCreated.
     */
    public View swipeView;

    @Override
    public int getLayoutResId() {
        return R.layout.intro_swipe_layout;
    }

    @Override
    public int getTitleColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.intro_swipe_title);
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
        return resolveString(R.string.intro_swipe_describe);
    }

    @Override
    public int getButtonResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeView = view.findViewById(R.id.icIntroSwipe);
        // Made visible so this page offers a demo launch; the button itself is inherited.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), DemoSwipeActivity.class);
                // setFlags replaces earlier flags and NEW_TASK is then added. CLEAR_TASK only
                // works with NEW_TASK, so the demo opens in a fresh task, with any existing task
                // for it cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPageScrolled(float fraction) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * At position 0.1 the icon is a tenth of a page width to the right at alpha 0.6, and the text
     * is at 1 - 0.175 = 0.825.
     */
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        float absPosition = Math.abs(position);
        swipeView.setTranslationX(pageWidth * absPosition);
        swipeView.setAlpha(1 - 4 * absPosition);
        titleView.setAlpha(1 - absPosition * 1.75f);
        descriptionView.setAlpha(1 - absPosition * 1.75f);
    }
}
