/*
 * Runs a swipe-to-dismiss alarm screen that shows over the lock screen. A gesture detector on the
 * content layout turns a long, mostly horizontal fling into onSwipe, and the dismissed flag lets
 * this happen only once. A circle then grows from the centre to cover the screen. At its full size
 * the content is swapped for a random quote, and the circle fades out. After the quote's display
 * duration the handler finishes the activity, and onDestroy drops that delayed finish if the
 * screen goes first.
 */
package com.veltevex.napalarm.deskclock.intro.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.BaseActivity;
import com.veltevex.napalarm.deskclock.QuoteUtils;
import com.veltevex.napalarm.deskclock.ThemeUtils;
import com.veltevex.napalarm.deskclock.Utils;
import com.veltevex.napalarm.deskclock.widget.CircleView;

/**
 * Demo of the swipe dismissal: a horizontal swipe across the screen reveals a quote, then the
 * screen closes.
 */
public class DemoSwipeActivity extends BaseActivity {
    /**
     * Carries the delayed finish; cleared in onDestroy.
     */
    public final Handler handler = new Handler();
    public ViewGroup alertLayout;
    public ViewGroup contentLayout;
    /**
     * Set by the first swipe; subclasses read it to act only once.
     */
    public boolean dismissed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen wake the device, show above the lock screen and stay on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.configureWindow(this);
        setContentView(R.layout.activity_demo_swipe);

        alertLayout = findViewById(R.id.alert);
        contentLayout = findViewById(R.id.content);
        ((TextView) contentLayout.findViewById(R.id.title)).setText(R.string.default_label);
        Utils.setTimeFormat(contentLayout.findViewById(R.id.digital_clock), false);

        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the touch listener return true, so the rest of the
                // gesture reaches the detector and a fling can be seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                final float dx = Math.abs(end.getX() - start.getX());
                // On a 1080-pixel-wide layout the swipe must cover more than 360 px and move
                // further across than up or down.
                if (dx > contentLayout.getWidth() / 3f && dx > Math.abs(end.getY() - start.getY())) {
                    onSwipe();
                    return true;
                }
                return false;
            }
        });
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /** The swipe dismisses the screen, once. */
    public void onSwipe() {
        // Later flings are ignored while the reveal and delayed finish are under way.
        if (!dismissed) {
            dismissed = true;
            playRevealAnimation();
        }
    }

    /** Grows a circle over the screen, shows a quote in place of the content, then finishes. */
    public void playRevealAnimation() {
        final String quote = QuoteUtils.getRandomQuote(this);
        final ViewGroup root = findViewById(android.R.id.content);
        // The full diagonal from the centre is more than enough to cover the corners; 1080×1920
        // gives about 2203.
        final float endRadius = (float) Math.hypot(root.getWidth(), root.getHeight());
        final CircleView revealView = new CircleView(this, null, 0)
                .setCenterX(root.getWidth() / 2f)
                .setCenterY(root.getHeight() / 2f)
                .setFillColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
        root.addView(revealView);

        final ObjectAnimator reveal = ObjectAnimator.ofFloat(revealView, CircleView.RADIUS, 0, endRadius)
                .setDuration(500);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens while the circle covers everything, so the change is hidden.
                alertLayout.setVisibility(View.VISIBLE);
                ((TextView) alertLayout.findViewById(R.id.alert_title)).setText(quote);
                contentLayout.setVisibility(View.GONE);
            }
        });
        final ObjectAnimator fade = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0).setDuration(500);
        final AnimatorSet animatorSet = new AnimatorSet();
        // Grow for 500 ms, then fade the circle for 500 ms to show the quote underneath.
        animatorSet.play(reveal).before(fade);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(revealView);
                // The quote stays up for a time based on its text before the screen closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, QuoteUtils.getDisplayDuration(quote));
            }
        });
        animatorSet.start();
    }

    @Override
    public void onDestroy() {
        // A pending finish goes with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
