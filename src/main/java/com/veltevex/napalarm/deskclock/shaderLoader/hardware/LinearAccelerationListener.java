/*
 * Keeps the latest linear acceleration vector from the sensor that reports it.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class LinearAccelerationListener extends AbstractListener {
    public final float[] linearAcceleration = {0, 0, 0};

    public LinearAccelerationListener(Context context) {
        super(context);
    }

    public boolean registerLinearAcceleration() {
        return register(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Readings are copied without smoothing. super is not called, so lastTimestamp stays at
        // its reset value.
        linearAcceleration[0] = event.values[0];
        linearAcceleration[1] = event.values[1];
        linearAcceleration[2] = event.values[2];

    }
}
