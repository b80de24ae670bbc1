package com.veltevex.napalarm.deskclock.shaderLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veltevex.napalarm.deskclock.shaderLoader.renderer.ShaderRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShaderViewTest {
    private static final String SHADER = "precision mediump float;\n"
            + "uniform vec2 resolution;\nuniform float time;\nuniform vec2 touch;\nuniform float volume;\n"
            + "void main() { gl_FragColor = vec4(gl_FragCoord.xy / resolution, volume, 1.0); }\n";

    @Test
    public void theViewHandsTheShaderVolumeAndTouchesToItsRenderer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShaderView view = new ShaderView(activity);
        activity.setContentView(view);
        view.layout(0, 0, 400, 300);

        view.setShader(SHADER, 0.75f);
        ShaderRenderer renderer = view.getRenderer();
        assertEquals(SHADER, ReflectionHelpers.getField(renderer, "fragmentShader"));
        assertEquals(0.75f, (float) ReflectionHelpers.getField(renderer, "volume"), 0f);

        long now = SystemClock.uptimeMillis();
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 100, 0)));
        assertEquals(120f, (float) ReflectionHelpers.getField(renderer, "touchX"), 0f);
        assertEquals(100f, (float) ReflectionHelpers.getField(renderer, "touchY"), 0f);
    }
}
