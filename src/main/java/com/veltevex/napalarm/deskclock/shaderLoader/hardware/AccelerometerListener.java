/*
 * Splits each accelerometer reading into a slowly moving gravity estimate and the rest, which is
 * stored as linear acceleration. The last raw reading is kept as well.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.SensorEvent;

public class AccelerometerListener extends AbstractListener {
    public final float[] gravity = {0, 0, 0};
    public final float[] linearAcceleration = {0, 0, 0};
    public final float[] rawValues = {0, 0, 0};

    public AccelerometerListener(Context context) {
        super(context);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event after registration only records its timestamp, and all three arrays keep
        // their previous values.
        if (lastTimestamp > 0) {
            // Low-pass filter: 80% old estimate plus 20% reading. For example, old 0 and reading
            // 9.8 give 1.96, and the same reading again gives 3.53.
            final float alpha = 0.8f;
            gravity[0] = alpha * gravity[0] + (1 - alpha)
                    * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha)
                    * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha)
                    * event.values[2];

            // Subtracting the estimate leaves the fast changes; in the example, 9.8 minus 1.96
            // gives 7.84, which shrinks as the estimate catches up.
            linearAcceleration[0] = event.values[0] - gravity[0];
            linearAcceleration[1] = event.values[1] - gravity[1];
            linearAcceleration[2] = event.values[2] - gravity[2];

            rawValues[0] = event.values[0];
            rawValues[1] = event.values[1];
            rawValues[2] = event.values[2];
        }
        lastTimestamp = event.timestamp;
    }
}
