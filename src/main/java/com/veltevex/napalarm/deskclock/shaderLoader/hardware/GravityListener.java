/*
 * Keeps the latest gravity vector from the gravity sensor. registerGravitySensor starts the
 * updates.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class GravityListener extends AbstractListener {
    public final float[] gravity = {0, 0, 0};

    public GravityListener(Context context) {
        super(context);
    }

    public boolean registerGravitySensor() {
        return register(Sensor.TYPE_GRAVITY);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Values are copied as they come, without filtering. super is not called, so lastTimestamp
        // stays at its reset value.
        gravity[0] = event.values[0];
        gravity[1] = event.values[1];
        gravity[2] = event.values[2];
    }
}
