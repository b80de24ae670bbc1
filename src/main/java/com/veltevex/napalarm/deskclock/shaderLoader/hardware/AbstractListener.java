/*
 * Serves as the base for the sensor listeners: it gets the system SensorManager, registers this
 * object for the default sensor of a given type, and records each event's timestamp. The
 * registered flag makes repeated register calls do nothing until unregister clears it.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class AbstractListener implements SensorEventListener {
    public final SensorManager sensorManager;
    public long lastTimestamp = 0;
    public Sensor sensor;
    public boolean registered = false;

    public AbstractListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void unregister() {
        if (sensor != null && registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Subclasses that override this without calling super leave lastTimestamp at the value set
        // by register.
        lastTimestamp = event.timestamp;
    }

    public boolean register(int sensorType) {
        // The sensor is looked up once and kept, so later calls reuse it even if they pass a
        // different type.
        if (!registered && sensorManager != null && (sensor != null || (sensor = sensorManager.getDefaultSensor(sensorType)) != null)) {
            // Reset so that subclasses comparing timestamps skip the first event after each
            // registration.
            lastTimestamp = 0;
            // registered holds the outcome of registerListener, so a failed registration can be
            // retried.
            return registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return false;
    }
}
