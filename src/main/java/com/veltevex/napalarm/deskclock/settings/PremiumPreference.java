/*
 * Sets up a preference row on its first bind by disabling its two buttons and giving its container
 * an animated gradient background.
 */
package com.veltevex.napalarm.deskclock.settings;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.AnimatorUtils;

public class PremiumPreference extends Preference {

    public ViewGroup container;
    public boolean bound;

    public PremiumPreference(Context context) {
        super(context, null);
    }

    public PremiumPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The bound flag makes this setup run once per preference instance; later binds, even to
        // another view, skip it and leave container pointing at the first one.
        if (!bound) {
            container = holder.itemView.findViewById(R.id.premiumContainer);

            final View buttonLeft = holder.itemView.findViewById(R.id.premiumButtonLeft);
            buttonLeft.setEnabled(false);
            final View buttonRight = holder.itemView.findViewById(R.id.premiumButtonRight);
            buttonRight.setEnabled(false);

            bound = true;

            if (bound) {

                container.setBackgroundResource(R.drawable.gradient_anim_background);
                final AnimationDrawable background = (AnimationDrawable) container.getBackground();
                // Each frame change fades in and out over 1500 ms before the animation is started.
                background.setEnterFadeDuration(1500);
                background.setExitFadeDuration(1500);
                AnimatorUtils.startDrawableAnimation(background);
            }
        }
    }
}
