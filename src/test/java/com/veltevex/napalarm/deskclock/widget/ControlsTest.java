/*
 * Robolectric tests for custom widgets, run with native graphics so that drawn bitmaps hold real
 * pixels the tests can read. They cover which part of the trapezoid toggle a touch picks and how
 * often it reports changes, the drawable switcher's tap versus drag, the checkers' checked and
 * unchecked drawing, the arc progress's step size and full callback, and eyes drawn on the graphic
 * overlay by the face tracker. Shared helpers size a view exactly, draw it into a fresh ARGB_8888
 * bitmap, and send single touch events.
 */
package com.veltevex.napalarm.deskclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.tracker.FaceTracker;
import com.veltevex.napalarm.deskclock.tracker.ui.GraphicOverlay;
import com.veltevex.napalarm.deskclock.widget.checkbox.CenterTextChecker;
import com.veltevex.napalarm.deskclock.widget.checkbox.DrawableTopChecker;
import com.veltevex.napalarm.deskclock.widget.checkbox.MWDrawableSwitcher;
import com.veltevex.napalarm.deskclock.widget.progress.NapArcProgress;
import com.veltevex.napalarm.deskclock.widget.progress.NapStateViewForWidget;
import com.veltevex.napalarm.deskclock.widget.toggle.TrapezoidToggle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view would ask for, so pixel positions
        // in the tests are fixed.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap draw(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view does not paint
        // reads as Color.TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        long down = SystemClock.uptimeMillis();
        // Down time is now and event time is down + time, so time is the gesture's length in
        // milliseconds as the view sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
    }

    @Test
    public void theTrapezoidTogglePicksThePartTouchedAndTellsOncePerChange() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.trapezoidLeftText, "Swipe")
                .addAttribute(R.attr.trapezoidCenterText, "Smile")
                .addAttribute(R.attr.trapezoidRightText, "Shake")
                .addAttribute(R.attr.trapezoidPadding, "4px")
                .build();
        TrapezoidToggle toggle = new TrapezoidToggle(activity, attrs);
        layout(toggle, 300, 60);
        int[] told = {0};
        toggle.setOnChangeListener(() -> told[0]++);

        // On a 300 px width, x = 10, 150 and 290 fall in the left, center and right parts. Each
        // touch in the order 1, 2, 0 is a change, so the listener is told 3 times.
        float[] xs = {10, 150, 290};
        for (int pos : new int[]{1, 2, 0}) {
            touch(toggle, MotionEvent.ACTION_DOWN, xs[pos], 30, 0);
            assertEquals(pos, toggle.getSelectedPos());
            // Runs anything the toggle posted before the next touch arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, told[0]);
        touch(toggle, MotionEvent.ACTION_DOWN, xs[0], 30, 0);
        // Touching the part that is already selected changes nothing, and no further notice is
        // given.
        assertEquals(3, told[0]);

        // The slanted gaps around the center part go to the nearer side.
        touch(toggle, MotionEvent.ACTION_DOWN, 203, 30, 0);
        // x = 203 lies just past the 200 px mark between the center and right thirds, in the
        // slanted gap, and goes to the right part. x = 96, just before 100, goes to the left.
        assertEquals(2, toggle.getSelectedPos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(toggle, MotionEvent.ACTION_DOWN, 96, 30, 0);
        assertEquals(0, toggle.getSelectedPos());

        // A view not laid out yet draws nothing.
        new TrapezoidToggle(activity, attrs).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theDrawableSwitcherTogglesOnATapAndNotOnALongDrag() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.firstDrawable, "@drawable/ic_start_white_24dp")
                .addAttribute(R.attr.secondDrawable, "@drawable/ic_stop_white_24dp")
                .build();
        MWDrawableSwitcher switcher = new MWDrawableSwitcher(activity, attrs);
        layout(switcher, 96, 96);
        boolean before = switcher.isChecked();
        touch(switcher, MotionEvent.ACTION_DOWN, 40, 40, 0);
        touch(switcher, MotionEvent.ACTION_UP, 45, 42, 50);
        // A tap lasting 50 ms that moves 5 and 2 px flips the checked state.
        assertEquals(!before, switcher.isChecked());
        touch(switcher, MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch(switcher, MotionEvent.ACTION_UP, 96, 96, 300);
        // A 300 ms drag across the whole 96 px view leaves the state as the tap set it.
        assertEquals(!before, switcher.isChecked());
    }

    @Test
    public void theCheckersDrawTheirCheckedAndUncheckedLooks() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.checkerText, "Mon")
                .addAttribute(R.attr.checkerIcon, "@drawable/ic_setting_clock")
                .build();
        DrawableTopChecker checker = new DrawableTopChecker(activity, attrs);
        // Drawn by its parent, as on a screen.
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(checker);
        layout(parent, 120, 120);
        Bitmap unchecked = draw(parent);
        checker.setChecked(true);
        assertTrue(checker.isChecked());
        // Unchecked, the pixel at (20, 60) is left unpainted, while (2, 60) carries the text
        // color.
        assertEquals(Color.TRANSPARENT, unchecked.getPixel(20, 60));
        assertEquals(checker.mTextColor, unchecked.getPixel(2, 60));
        // Checked, the same pixel at (20, 60) takes mCheckedColor, so the two looks differ at one
        // known spot.
        assertEquals(checker.mCheckedColor, draw(parent).getPixel(20, 60));

        Bitmap off = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        CenterTextChecker drawable = new CenterTextChecker(activity, "5", Color.RED, Color.GRAY, false);
        drawable.setBounds(0, 0, 80, 80);
        drawable.draw(new Canvas(off));
        Bitmap on = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        CenterTextChecker checkedDrawable = new CenterTextChecker(activity, "5", Color.RED, Color.GRAY, true);
        checkedDrawable.setBounds(0, 0, 80, 80);
        checkedDrawable.draw(new Canvas(on));
        assertFalse(off.sameAs(on));
        // Built with the same text and colors, the checked drawable differs from the unchecked one
        // and paints the first color at its top edge, (40, 2).
        assertEquals(Color.RED, on.getPixel(40, 2));

        // The widget's nap state view survives being collapsed to no width.
        NapStateViewForWidget state = new NapStateViewForWidget(activity);
        layout(state, 80, 80);
        // Passes if laying out to zero width after 80 does not throw.
        layout(state, 0, 80);
    }

    @Test
    public void theArcFillsByItsModesStepAndTellsOnceWhenFull() {
        NapArcProgress progress = new NapArcProgress(activity);
        activity.setContentView(progress);
        int[] full = {0};
        progress.setFullListener(() -> full[0]++);
        // Shake mode from ordinal 5. Four steps reach 80%, so each step adds 20 in this mode.
        progress.setMode(NapArcProgress.getShakeIncreaseModeFromOrdinalValue(5));
        for (int i = 0; i < 4; i++) {
            progress.increaseProgressValue();
        }
        assertEquals(80f, progress.mCurrentPercentage, 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 80%, idling does not fire the full listener.
        assertEquals(0, full[0]);
        progress.increaseProgressValue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fifth step reaches 100%, and the listener is told exactly once within the 2 s idle.
        assertEquals(1, full[0]);
        assertEquals(NapArcProgress.IncreaseMode.NORMAL_MODE, NapArcProgress.getSmileIncreaseModeFromOrdinalValue(9));
        // Ordinal 9 maps to different modes for smile and shake, so the two lookups are not
        // interchangeable.
        assertEquals(NapArcProgress.IncreaseMode.SUPER_HARD_MODE, NapArcProgress.getShakeIncreaseModeFromOrdinalValue(9));
    }

    @Test
    public void aTrackedFaceGetsTwoEyesDrawnOnTheOverlay() {
        GraphicOverlay overlay = new GraphicOverlay(activity, null);
        layout(overlay, 200, 200);
        Bitmap empty = draw(overlay);
        FaceTracker tracker = new FaceTracker();
        // Fields are set directly, so no detector or processor is needed to drive the tracker.
        tracker.overlay = overlay;
        tracker.landmarkPositions = new HashMap<>();
        // A 200 by 200 face at the origin with landmarks at (60, 80) and (140, 80). The eye-open
        // probabilities are 0.9 and 0.1, and the smiling probability is 0.5.
        Face face = new Face(new PointF(0, 0), 200, 200,
                Arrays.asList(new Landmark(new PointF(60, 80), 4), new Landmark(new PointF(140, 80), 10)),
                0.9f, 0.1f, 0.5f);
        SparseArray<Face> faces = new SparseArray<>();
        faces.put(7, face);
        tracker.onNewItem(7, face);
        tracker.onUpdate(new Detector.Detections<>(faces), face);
        Bitmap eyes = draw(overlay);
        // The pixels 20 px above each landmark show the two eyes drawn in different colors.
        assertEquals(Color.WHITE, eyes.getPixel(60, 60));
        assertEquals(Color.YELLOW, eyes.getPixel(140, 60));
        tracker.onMissing(new Detector.Detections<>(new SparseArray<>()));
        // After onMissing with no faces, the overlay draws pixel for pixel as it did before
        // tracking began.
        assertTrue(empty.sameAs(draw(overlay)));
    }
}
