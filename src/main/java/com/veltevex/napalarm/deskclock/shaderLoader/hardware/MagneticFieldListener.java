/*
 * Keeps both the latest raw magnetic field reading and a low-pass smoothed copy of it, and updates
 * both on every event.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class MagneticFieldListener extends AbstractListener {

    public final float[] magneticField = {0, 0, 0};
    public final float[] smoothedField = {0, 0, 0};

    public MagneticFieldListener(Context context) {
        super(context);
    }

    public boolean registerMagneticField() {
        return register(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Smoothing starts from zero; with a steady reading of 50, the smoothed value goes 10,
        // then 18, and moves toward 50 over later events.
        final float alpha = 0.8f;
        smoothedField[0] = alpha * smoothedField[0] + (1 - alpha) * event.values[0];
        smoothedField[1] = alpha * smoothedField[1] + (1 - alpha) * event.values[1];
        smoothedField[2] = alpha * smoothedField[2] + (1 - alpha) * event.values[2];

        magneticField[0] = event.values[0];
        magneticField[1] = event.values[1];
        magneticField[2] = event.values[2];
    }
}
