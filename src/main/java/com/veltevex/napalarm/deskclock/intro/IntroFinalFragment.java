/*
 * Last intro page: it supplies the final layout, white colors and the final title and description
 * strings. Unlike the other pages it holds no icon view, so its page transform only fades the
 * inherited title and description views.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.view.View;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.support.BaseIntroFragment;
import com.veltevex.napalarm.deskclock.intro.support.CustomAnimationPageTransformerDelegate;

public class IntroFinalFragment extends BaseIntroFragment implements CustomAnimationPageTransformerDelegate {

    @Override
    public int getLayoutResId() {
        return R.layout.intro_final_layout;
    }

    @Override
    public int getTitleColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.intro_final_title);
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
        return resolveString(R.string.intro_final_describe);
    }

    @Override
    public int getButtonResId() {
        return 0;
    }

    @Override
    public void onPageScrolled(float fraction) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Text fades linearly with distance from center: at position ±0.4 both alphas are 1 - 0.7 =
     * 0.3, and they reach 0 near ±0.571. The page argument is not used.
     */
    @Override
    public void transformPage(View page, float position) {

        float absPosition = Math.abs(position);
        titleView.setAlpha(1 - absPosition * 1.75f);
        descriptionView.setAlpha(1 - absPosition * 1.75f);
    }
}
