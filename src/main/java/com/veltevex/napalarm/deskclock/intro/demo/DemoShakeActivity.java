/*
 * Runs a demo of the shake-to-dismiss alarm screen, shown over the lock screen. onCreate loads the
 * views, sets the arc progress mode from DataModel and starts an endless text shake and progress
 * pulse. onResume attaches the accelerometer listener, and each detected shake advances the arc
 * progress; onPause detaches it. When the progress reports full, playRevealAnimation cancels the
 * looping animations and grows a colored circle from the progress view until it covers the screen.
 * Under the circle it swaps the content for a random quote, then fades the circle out and finishes
 * the activity after a delay that depends on the quote.
 */
package com.veltevex.napalarm.deskclock.intro.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.AnimatorUtils;
import com.veltevex.napalarm.deskclock.BaseActivity;
import com.veltevex.napalarm.deskclock.QuoteUtils;
import com.veltevex.napalarm.deskclock.ThemeUtils;
import com.veltevex.napalarm.deskclock.Utils;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.listener.ShakeEventListener;
import com.veltevex.napalarm.deskclock.widget.CircleView;
import com.veltevex.napalarm.deskclock.widget.progress.NapArcProgress;

public class DemoShakeActivity extends BaseActivity {
    /**
     * Static and shared by all instances; it starts at 3000 ms and each reveal overwrites it with
     * the quote's display duration before the delayed finish reads it.
     */
    public static int dismissDelay = 3000;
    /**
     * Cubic bezier with control points (0,0) and (0.2,1), so it starts fast and eases out; it
     * drives the growth of the reveal radius.
     */
    public static final TimeInterpolator decelerateInterpolator = PathInterpolatorCompat.create(0, 0, 0.2f, 1);

    public ViewGroup alertLayout;
    public TextView alertTitle;
    public TextView alertInfo;
    public ViewGroup contentLayout;
    public TextView shakeTextView;
    public NapArcProgress napArcProgress;
    /**
     * Kept in a field so onResume can attach the same listener again after onPause removed it.
     */
    public NapArcProgress.OnNapArcProgressIsFullListener fullListener;
    public ValueAnimator shakeAnimator, pulseAnimator;
    public AnimatorSet animatorSet;
    /**
     * Resolved once in onCreate and applied again by the reveal listener, so the window background
     * matches after the circle fades.
     */
    public int backgroundColor;
    public SensorManager sensorManager;
    public ShakeEventListener shakeListener;

    /**
     * Posts the delayed finish; onDestroy clears whatever it still holds.
     */
    public final Handler handler = new Handler();

    public static void playRevealAnimation(final DemoShakeActivity activity) {
        // The looping set is cancelled only while it runs; resetting both fractions to 0 puts the
        // text back at its start offset and the progress alpha back at 1.
        if (activity.animatorSet != null && activity.animatorSet.isRunning()) {
            activity.animatorSet.cancel();
            AnimatorUtils.setAnimatedFraction(activity.shakeAnimator, 0f);
            AnimatorUtils.setAnimatedFraction(activity.pulseAnimator, 0f);
        }

        final String quote = QuoteUtils.getRandomQuote(activity);
        final int themeColorPrimary = ThemeUtils.getThemeColor(activity, R.attr.colorPrimary);
        final View view = activity.napArcProgress;
        final int windowBackgroundColor = activity.backgroundColor;
        // Set before the sequence starts, so the end listener posts finish with this quote's
        // duration.
        dismissDelay = QuoteUtils.getDisplayDuration(quote);

        final ViewGroup root = activity.findViewById(android.R.id.content);

        // Reveal from the center of the progress view over the root view
        final Rect viewRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Converts the rect from the progress view's coordinates into root's, because the circle
        // is added to root and its center must be in root's space.
        root.offsetDescendantRectToMyCoords(view, viewRect);
        final int revealCenterX = viewRect.centerX();
        final int revealCenterY = viewRect.centerY();

        // Compute the animation boundaries
        final int xMax = Math.max(revealCenterX, root.getWidth() - revealCenterX);
        final int yMax = Math.max(revealCenterY, root.getHeight() - revealCenterY);
        final float startRadius = Math.max(viewRect.width(), viewRect.height()) / 2.0f;
        final float endRadius = (float) Math.sqrt(xMax * xMax + yMax * yMax);

        // Create the reveal circle
        final CircleView revealView = new CircleView(activity, null, 0)
            .setCenterX(revealCenterX)
            .setCenterY(revealCenterY)
            .setFillColor(themeColorPrimary);
        // Added last, so it draws above the existing children.
        root.addView(revealView);

        final AnimatorListenerAdapter revealListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Show the alert
                getAlertLayout(activity).setVisibility(View.VISIBLE);
                getAlertTitle(activity).setText(quote);
                final CharSequence autoSilenceInfo = null;
                if (!TextUtils.isEmpty(autoSilenceInfo)) {
                    getAlertInfo(activity).setText(autoSilenceInfo);
                    getAlertInfo(activity).setVisibility(View.VISIBLE);
                }

                // Hide the content
                getContentLayout(activity).setVisibility(View.GONE);

                // Update the activity background
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(windowBackgroundColor));
            }
        };

        final ObjectAnimator reveal = ObjectAnimator.ofFloat(revealView, CircleView.RADIUS, startRadius, endRadius)
            .setDuration(500);
        reveal.setInterpolator(decelerateInterpolator);
        reveal.addListener(revealListener);

        // Fade out the color (alpha) once the reveal is complete.
        final AnimatorListenerAdapter fadeListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Remove the reveal circle
                root.removeView(revealView);
            }
        };

        final ObjectAnimator fade = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0)
            .setDuration(500);
        fade.addListener(fadeListener);

        // Run the animations in sequence
        final AnimatorSet animatorSet = new AnimatorSet();
        // The fade starts only after the reveal ends; the reveal's listener has already swapped
        // the layouts by then.
        animatorSet.play(reveal).before(fade);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Fires after the fade, the last animation in the sequence.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Send accessibility alert announcement, then finish after the quote's display time
                getAlertLayout(activity).announceForAccessibility(quote);
                // Finishing is delayed so the quote stays readable for dismissDelay milliseconds.
                getHandler(activity).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, dismissDelay);
            }
        });
        animatorSet.start();
    }

    /**
     * One step per shake; NapArcProgress decides the step size and when to call the full listener.
     */
    public static void increaseProgress(DemoShakeActivity activity) {
        activity.napArcProgress.increaseProgressValue();
    }

    public static ViewGroup getAlertLayout(DemoShakeActivity activity) {
        return activity.alertLayout;
    }

    public static TextView getAlertTitle(DemoShakeActivity activity) {
        return activity.alertTitle;
    }

    public static TextView getAlertInfo(DemoShakeActivity activity) {
        return activity.alertInfo;
    }

    public static ViewGroup getContentLayout(DemoShakeActivity activity) {
        return activity.contentLayout;
    }

    public static Handler getHandler(DemoShakeActivity activity) {
        return  activity.handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context appContext = getApplicationContext();
        final Resources res = appContext.getResources();

        final Window window = getWindow();
        // These flags let the screen turn on and show above the keyguard, and keep it on while the
        // demo runs.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        Utils.configureWindow(this);

        // Close system dialogs and window shade
        this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // When the rotateAlarmAlert resource is false, the orientation is locked and ignores the
        // rotation sensor.
        if (!getResources().getBoolean(R.bool.rotateAlarmAlert)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        setContentView(R.layout.activity_demo_shake);

        // Retrieve views
        alertLayout = findViewById(R.id.alert);
        alertTitle = alertLayout.findViewById(R.id.alert_title);
        alertInfo = alertLayout.findViewById(R.id.alert_info);
        contentLayout = findViewById(R.id.content);


        shakeTextView = findViewById(R.id.shakeText);

        napArcProgress = findViewById(R.id.progress);
        // DataModel stores the mode as an ordinal int, which is mapped back to a NapArcProgress
        // mode here.
        final int shakeIncreaseMode = DataModel.instance.getShakeIncreaseMode();
        napArcProgress.setMode(NapArcProgress.getShakeIncreaseModeFromOrdinalValue(shakeIncreaseMode));
        // The listener is built here but removed and attached again in onPause and onResume.
        fullListener = new NapArcProgress.OnNapArcProgressIsFullListener() {
            @Override
            public void onArcProgressIsFull() {
                playRevealAnimation(DemoShakeActivity.this);
            }
        };
        napArcProgress.setFullListener(fullListener);

        TextView titleTextView = contentLayout.findViewById(R.id.title);
        TextClock timerDigitalTextClock = contentLayout.findViewById(R.id.digital_clock);

        titleTextView.setText(getResources().getString(R.string.default_label));
        Utils.setTimeFormat(timerDigitalTextClock, false);


        // Configure the DemoShakeActivity background and style
        backgroundColor = ThemeUtils.getThemeColor(this, android.R.attr.windowBackground);
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));


        // init sensor
        sensorManager = (SensorManager) appContext.getSystemService(SENSOR_SERVICE);
        // The force and time thresholds come from DataModel, so the demo reacts as the user's
        // settings do.
        shakeListener = new ShakeEventListener(DataModel.instance.getShakeThreshold(), DataModel.instance.getShakeTimeThreshold());
        shakeListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                increaseProgress(DemoShakeActivity.this);
            }
        });

        // Render the TextView for later animation
        final float shakeValue = res.getDimensionPixelSize(R.dimen.shake_value);
        // Swings between -shakeValue and +shakeValue every 800 ms, without end. Kept so
        // playRevealAnimation can reset it after cancelling.
        shakeAnimator = ObjectAnimator.ofFloat(shakeTextView, View.TRANSLATION_X,
                shakeTextView.getTranslationY(), -shakeValue, shakeValue);
        // One cycle takes 800 ms and repeats with no end, until it is cancelled by a reveal or by
        // onDestroy.
        shakeAnimator.setInterpolator(AnimatorUtils.SHAKE_INTERPOLATOR);
        shakeAnimator.setDuration(800);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);


        // Render the PROGRESS FOR later animation
        final float pulseAlpha = 0.5f;
        final float maxAlpha = 1.0f;
        // Alpha goes 1 → 0.5 → 1 over 2000 ms and repeats with no end.
        pulseAnimator = ObjectAnimator.ofFloat(napArcProgress, View.ALPHA, maxAlpha, pulseAlpha, maxAlpha)
                .setDuration(2000);
        pulseAnimator.setInterpolator(AnimatorUtils.PULSE_INTERPOLATOR);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);



        // Run the shake and pulse animations together
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(shakeAnimator, pulseAnimator);
        // Animations start in onCreate, but shakes only count once onResume registers the sensor.
        animatorSet.start();
    }

    @Override
    public void onPause() {
        // Removing the sensor listener first means no shake can reach the progress while it has no
        // full listener.
        sensorManager.unregisterListener(shakeListener);
        napArcProgress.unregisterFullListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached again before the sensor starts, so any shake that fills the arc triggers the
        // reveal.
        napArcProgress.setFullListener(fullListener);
        // SENSOR_DELAY_UI is the platform's rate for user interface updates, slower than the game
        // rate.
        sensorManager.registerListener(
                shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onDestroy() {
        // The endless shake and pulse and a pending finish would otherwise outlive this screen.
        animatorSet.cancel();
        // A null token removes every pending callback, including the delayed finish.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public ActivityAppStyle getActivityAppStyle() {
        return ActivityAppStyle.DESK_CLOCK;
    }



}
