/*
 * Shared animation helpers: a few preset interpolators, plus static methods that start a
 * drawable's animation, seek a value animator to a fraction of its duration, and play a scale
 * bounce on a view. Nothing here holds state, and every method acts at once on the object passed
 * in.
 */
package com.veltevex.napalarm.deskclock;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class AnimatorUtils {
    /**
     * A cubic Bezier curve with control points (0.4, 0) and (0.2, 1): motion starts quickly and
     * eases into its end.
     */
    public static final TimeInterpolator INTERPOLATOR_FAST_OUT_SLOW_IN =
            PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
    public static final TimeInterpolator SHAKE_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator PULSE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /** Switch animations of the checkboxes. */
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    public static void startDrawableAnimation(AnimationDrawable drawable) {
        drawable.start();
    }

    public static void startDrawableAnimation(ImageView view) {
        final Drawable d = view.getDrawable();
        // Only a drawable that is Animatable is started; a plain drawable, or no drawable at all,
        // is left as it is.
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    /** Moves {@code animator} to {@code fraction} of its duration. */
    public static void setAnimatedFraction(ValueAnimator animator, float fraction) {
        // The fraction is scaled by the duration and truncated to whole milliseconds, so 0.5 of a
        // 300 ms animator seeks to 150 ms.
        animator.setCurrentPlayTime((long) (fraction * animator.getDuration()));
    }

    /** The bounce of an icon that has just been checked. */
    public static void startBounceAnimation(View view) {
        final AnimatorSet bounce = new AnimatorSet();
        // Both axes grow from 60% to full size together, so the view keeps its shape; the
        // overshoot interpolator carries it past full size before it settles, all within 300 ms.
        bounce.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.6f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.6f, 1f));
        bounce.setInterpolator(new OvershootInterpolator());
        bounce.setDuration(300);
        bounce.start();
    }
}
