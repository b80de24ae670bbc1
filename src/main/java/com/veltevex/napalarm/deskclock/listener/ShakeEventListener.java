/*
 * Turns accelerometer readings into shake callbacks. For each reading it takes the size of the
 * acceleration vector minus standard gravity and compares the excess with the threshold. A shake
 * that counts is then dropped if it comes within timeThreshold ms of the last shake that counted.
 * Only counted shakes move the stamp and reach the listener, and a null listener drops them
 * quietly.
 */
package com.veltevex.napalarm.deskclock.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Turns accelerometer readings into shakes: an acceleration beyond gravity of more than the
 * threshold (m/s²) is a shake, and shakes closer together than the time threshold count once.
 */
public class ShakeEventListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private final float threshold;
    private final long timeThreshold;
    private OnShakeListener listener;
    /**
     * Half of the minimum, so the first now - lastShakeTime stays large and positive;
     * Long.MIN_VALUE itself would overflow to a negative value and block the first shake.
     */
    private long lastShakeTime = Long.MIN_VALUE / 2;

    public ShakeEventListener(int threshold, int timeThreshold) {
        this.threshold = threshold;
        this.timeThreshold = timeThreshold;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
        // At rest the vector is about 9.81, so the excess is near 0; a reading of (0, 0, 20) gives
        // about 10.19.
        final double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration <= threshold) {
            return;
        }
        final long now = SystemClock.elapsedRealtime();
        if (now - lastShakeTime < timeThreshold) {
            return;
        }
        // Only counted shakes reset the window, so steady shaking fires once per timeThreshold.
        lastShakeTime = now;
        if (listener != null) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
