/*
 * Tests the three intro demos by feeding them fake input: accelerometer readings for the shake
 * demo, face detections for the smile demo and touch events for the swipe demo. Each test checks
 * the arc's progress, the alert that appears once the arc is full, and that the activity finishes
 * after further looper time. The static helpers are public so other tests can send the same input.
 * The shake tests add the sensor before building the activity.
 */
package com.veltevex.napalarm.deskclock.intro.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.veltevex.napalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    /** An accelerometer that activities find, and the way to send its readings. */
    public static ShadowSensorManager addAccelerometer() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        // A shadow sensor of accelerometer type, which the manager's sensor list returns from now
        // on.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return shadow;
    }

    /** An acceleration of {@code beyondGravity} m/s² more than gravity, then half a second. */
    public static void shake(ShadowSensorManager sensors, float beyondGravity) {
        // Sends one reading straight to every registered listener, with all the extra acceleration
        // on z.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                .setValues(new float[]{0f, 0f, SensorManager.GRAVITY_EARTH + beyondGravity})
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
        // The 600 ms of main-looper time also advances the fake clock used for the next timestamp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static void smile(Detector<Face> detector, float eyesOpen, float smiling) {
        SparseArray<Face> faces = new SparseArray<>();
        // One face at the origin, 100 by 100, with a single landmark; eyesOpen fills both eye
        // values and smiling fills the smile value.
        faces.put(1, new Face(new PointF(0, 0), 100, 100,
                Collections.singletonList(new Landmark(new PointF(30, 40), 4)), eyesOpen, eyesOpen, smiling));
        // Hands the frame's faces to the detector, with no camera involved.
        detector.receiveDetections(faces);
    }

    public static Detector<Face> detectorOf(DemoSmileActivity activity) {
        // Reads the camera source's private detector field by reflection; the activity's
        // cameraSource must already exist, as it does after setup.
        return ReflectionHelpers.getField(activity.cameraSource, "detector");
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void shakesFillTheArcThenAQuoteShowsAndTheDemoCloses() {
        ShadowSensorManager sensors = addAccelerometer();
        DemoShakeActivity activity = Robolectric.buildActivity(DemoShakeActivity.class).setup().get();

        shake(sensors, 3f);
        // An excess of 3 stays under the threshold of 7, so nothing is added.
        assertEquals(0f, activity.napArcProgress.mCurrentPercentage, 0f);
        // The default threshold, 7, is the normal mode: 8 % a shake, so 13 shakes fill the arc.
        for (int i = 0; i < 12; i++) {
            shake(sensors, 8f);
        }
        // 12 shakes × 8 = 96 %, one shake short of full, so the activity stays open.
        assertEquals(96f, activity.napArcProgress.mCurrentPercentage, 0.01f);
        assertFalse(activity.isFinishing());
        shake(sensors, 8f);
        // Two seconds later the alert with its quote replaces the content.
        idle(2);
        assertEquals(View.VISIBLE, activity.alertLayout.getVisibility());
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertTrue(activity.alertTitle.getText().length() > 0);
        // The activity finishes within 30 more seconds.
        idle(30);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shakesCloserThanTheTimeThresholdCountOnce() {
        ShadowSensorManager sensors = addAccelerometer();
        DemoShakeActivity activity = Robolectric.buildActivity(DemoShakeActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // No timestamp is set and no looper time passes between events, so the three strong
            // shakes fall within the time threshold.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                    .setValues(new float[]{0f, 0f, SensorManager.GRAVITY_EARTH + 9f})
                    .build());
        }
        // Only one shake is counted, giving 8 %.
        assertEquals(8f, activity.napArcProgress.mCurrentPercentage, 0.01f);

        // Leaving before the arc is full stops the endless shake and pulse.
        ActivityController<DemoShakeActivity> left = Robolectric.buildActivity(DemoShakeActivity.class).setup();
        left.pause().stop().destroy();
        // Destroying the activity stops its animator set.
        assertFalse(left.get().animatorSet.isRunning());
    }

    @Test
    public void smilesWithOpenEyesFillTheArcAndOtherFramesSpeak() {
        // The prompts still play after a pause.
        DemoSmileActivity activity = Robolectric.buildActivity(DemoSmileActivity.class).setup().pause().resume().get();
        Detector<Face> detector = detectorOf(activity);

        // Open eyes without a smile add nothing to the arc, and the activity speaks the prompt to
        // smile.
        smile(detector, 0.9f, 0.1f);
        assertEquals(0f, activity.arcProgress.mCurrentPercentage, 0f);
        assertEquals(activity.getString(R.string.text_to_speech_let_smile),
                shadowOf(activity.textToSpeech).getLastSpokenText());
        // Speech waits five seconds of wall time between prompts: a new screen for the next one.
        ActivityController<DemoSmileActivity> closed = Robolectric.buildActivity(DemoSmileActivity.class).setup();
        DemoSmileActivity closedEyes = closed.get();
        // Six frames of a smile with closed eyes; none adds to the arc, and the last prompt asks
        // to open the eyes.
        for (int i = 0; i < 6; i++) {
            smile(detectorOf(closedEyes), 0.1f, 0.9f);
        }
        assertEquals(0f, closedEyes.arcProgress.mCurrentPercentage, 0f);
        assertEquals(activity.getString(R.string.text_to_speech_open_eye),
                shadowOf(closedEyes.textToSpeech).getLastSpokenText());
        closed.pause().stop().destroy();
        // Destroying the activity shuts its text-to-speech engine down.
        assertTrue(shadowOf(closedEyes.textToSpeech).isShutdown());

        // The light bulb box shows the white screen while checked and hides it when cleared.
        activity.lightBulbCheckBox.setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.whiteScreen).getVisibility());
        activity.lightBulbCheckBox.setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.whiteScreen).getVisibility());

        // Thirteen open-eyed smiling frames fill the arc.
        for (int i = 0; i < 13; i++) {
            smile(detector, 0.9f, 0.9f);
        }
        idle(2);
        assertEquals(View.VISIBLE, activity.alertGroup.getVisibility());
        idle(30);
        assertTrue(activity.isFinishing());
    }

    /**
     * Down, a move to the halfway point and up, 40 ms apart, all at y 200 and sharing the down
     * time of the first event.
     */
    public static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void aSwipeClosesTheSwipeDemoAndATapDoesNot() {
        DemoSwipeActivity activity = Robolectric.buildActivity(DemoSwipeActivity.class).setup().get();
        // Equal start and end x make a tap, so 30 seconds pass without the activity finishing.
        swipe(activity.contentLayout, 100, 100);
        idle(30);
        assertFalse(activity.isFinishing());

        // Nearly the full width, 10 px in from each edge.
        swipe(activity.contentLayout, 10, activity.contentLayout.getWidth() - 10);
        idle(2);
        assertEquals(View.VISIBLE, activity.alertLayout.getVisibility());
        idle(30);
        assertTrue(activity.isFinishing());
    }
}
