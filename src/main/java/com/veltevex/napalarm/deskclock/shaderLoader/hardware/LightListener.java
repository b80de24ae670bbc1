/*
 * Keeps the latest ambient light level, which stays 0 until the first event.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class LightListener extends AbstractListener {
    public float lightLevel = 0;

    public LightListener(Context context) {
        super(context);
    }

    public float getLightLevel() {
        return lightLevel;
    }

    public boolean registerLightSensor() {
        return register(Sensor.TYPE_LIGHT);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The light sensor reports one value, which is taken from the first slot.
        lightLevel = event.values[0];
    }
}
