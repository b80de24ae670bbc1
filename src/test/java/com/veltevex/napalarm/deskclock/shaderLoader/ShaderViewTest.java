/*
 * Robolectric tests for the shader view and its hardware listeners. The first test checks that the
 * view passes shader text, volume and touch points to its renderer. The second checks that the
 * gyroscope listener turns its orientation vector by the angular speed it reads. The third checks
 * that the camera listener releases its camera when a stop comes before the open finishes and when
 * the preview texture fails. The renderer's state is read by reflection through the field names
 * fragmentShader, volume, touchX and touchY, so renaming those fields breaks these tests.
 */
package com.veltevex.napalarm.deskclock.shaderLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veltevex.napalarm.deskclock.shaderLoader.hardware.CameraListener;
import com.veltevex.napalarm.deskclock.shaderLoader.hardware.GyroscopeListener;
import com.veltevex.napalarm.deskclock.shaderLoader.renderer.ShaderRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShaderViewTest {
    /**
     * Compared as plain text with the renderer's fragmentShader field, so only its exact
     * characters matter here; it declares the resolution, time, touch and volume uniforms.
     */
    private static final String SHADER = "precision mediump float;\n"
            + "uniform vec2 resolution;\nuniform float time;\nuniform vec2 touch;\nuniform float volume;\n"
            + "void main() { gl_FragColor = vec4(gl_FragCoord.xy / resolution, volume, 1.0); }\n";

    @Test
    public void theViewHandsTheShaderVolumeAndTouchesToItsRenderer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShaderView view = new ShaderView(activity);
        activity.setContentView(view);
        // Gives the view a 400 by 300 size, which contains the touch at (120, 100) below.
        view.layout(0, 0, 400, 300);

        view.setShader(SHADER, 0.75f);
        ShaderRenderer renderer = view.getRenderer();
        assertEquals(SHADER, ReflectionHelpers.getField(renderer, "fragmentShader"));
        // The delta of 0 demands the exact float passed to setShader.
        assertEquals(0.75f, (float) ReflectionHelpers.getField(renderer, "volume"), 0f);

        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent returns true only if the down event was consumed. The renderer then
        // holds the event's x and y as given: y stays 100 and is not flipped to 300 - 100.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 100, 0)));
        assertEquals(120f, (float) ReflectionHelpers.getField(renderer, "touchX"), 0f);
        assertEquals(100f, (float) ReflectionHelpers.getField(renderer, "touchY"), 0f);
    }

    @Test
    public void theGyroscopeTurnsTheOrientationWithoutStretchingIt() {
        GyroscopeListener gyroscope = new GyroscopeListener(RuntimeEnvironment.getApplication());
        // Half a radian a second about z, read twice a second apart: a slow turn of half a radian.
        for (long seconds = 1; seconds <= 2; seconds++) {
            // SensorEvent timestamps are nanoseconds, so seconds * 1_000_000_000L puts the two
            // readings 1 s apart, and 0.5 rad/s over that gap gives the 0.5 rad checked below.
            gyroscope.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                    .setValues(new float[]{0f, 0f, 0.5f})
                    .setTimestamp(seconds * 1_000_000_000L)
                    .build());
        }
        double cos = Math.cos(0.5), sin = Math.sin(0.5);
        // These match (1, 1, 1) turned 0.5 rad about z: x = cos - sin ≈ 0.8776 - 0.4794 = 0.398, y
        // = sin + cos ≈ 1.357, and z stays 1. The vector's length is unchanged, so the turn does
        // not stretch it.
        assertEquals(cos - sin, gyroscope.orientation[0], 1e-4);
        assertEquals(sin + cos, gyroscope.orientation[1], 1e-4);
        assertEquals(1, gyroscope.orientation[2], 1e-4);
    }

    /** Robolectric's camera, kept at hand once opened; its preview can be made to fail. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Set on every open, so after each listener.open() the test can ask Robolectric whether
         * that camera was released.
         */
        static Camera last;
        static boolean failPreview;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's own open, so the returned camera still records release()
            // for isReleased().
            return last = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) throws IOException {
            if (failPreview) {
                throw new IOException("no preview");
            }
        }
    }

    @Test
    @Config(shadows = OpenedCamera.class)
    public void theCameraIsReleasedWhenAStopCameFirstOrItsPreviewFails() {
        // Runs AsyncTask background work at once on the calling thread, so only the work posted
        // back to the main looper is left for idle() to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers camera 0 so that opening it succeeds under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraListener listener = new CameraListener(RuntimeEnvironment.getApplication(), 1, 0, 640, 480, 0);

        listener.open();
        // The stop comes before the main looper has run the open's result. The assertion after
        // idle shows that the camera opened late is still released.
        listener.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());

        // Second case: setPreviewTexture now throws IOException, and the camera from this open
        // must also end up released.
        OpenedCamera.failPreview = true;
        listener.open();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
        // Undoes the executor override so that other tests get normal AsyncTask behaviour.
        ShadowPausedAsyncTask.reset();
    }
}
