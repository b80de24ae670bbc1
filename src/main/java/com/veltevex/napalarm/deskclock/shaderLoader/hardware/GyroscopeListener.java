/*
 * Turns gyroscope readings into a rotating vector. Each event after the first turns the angular
 * speed and elapsed time into a rotation quaternion and applies its matrix to orientation.
 * registerGyroscope resets orientation to (1, 1, 1) before registering.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class GyroscopeListener extends AbstractListener {

    /**
     * Quaternion in x, y, z, w order, rebuilt for each event.
     */
    public final float[] rotationVector = new float[4];
    public final float[] orientation = {1, 1, 1};
    public final float[] rotationMatrix = new float[9];

    public GyroscopeListener(Context context) {
        super(context);
    }

    public boolean registerGyroscope() {
        orientation[2] = 1;
        orientation[1] = 1;
        orientation[0] = 1;
        return register(Sensor.TYPE_GYROSCOPE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp > 0) {
            // Nanoseconds to seconds; for example, 20,000,000 ns between events gives dT = 0.02.
            final float dT = (event.timestamp - lastTimestamp) * 0.000000001f;

            float axisX = event.values[0];
            float axisY = event.values[1];
            float axisZ = event.values[2];

            final float omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

            // Dividing gives a unit axis. At zero speed the axis stays zero, the quaternion
            // becomes (0, 0, 0, 1) and orientation is unchanged.
            if (omegaMagnitude > 0) {
                axisX /= omegaMagnitude;
                axisY /= omegaMagnitude;
                axisZ /= omegaMagnitude;
            }

            // The rotation angle is speed times time, and the quaternion uses half of it; for
            // example, 1 rad/s over 0.02 s gives 0.01.
            final float thetaOverTwo = omegaMagnitude * dT / 2.0f;
            final float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
            final float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

            rotationVector[0] = sinThetaOverTwo * axisX;
            rotationVector[1] = sinThetaOverTwo * axisY;
            rotationVector[2] = sinThetaOverTwo * axisZ;
            rotationVector[3] = cosThetaOverTwo;

            // Fills a 3x3 row-major matrix, which the next three lines multiply by the orientation
            // vector.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
            final float newX = rotationMatrix[0] * orientation[0] + rotationMatrix[1]
                    * orientation[1] + rotationMatrix[2] * orientation[2];
            final float newY = rotationMatrix[3] * orientation[0] + rotationMatrix[4]
                    * orientation[1] + rotationMatrix[5] * orientation[2];
            final float newZ = rotationMatrix[6] * orientation[0] + rotationMatrix[7]
                    * orientation[1] + rotationMatrix[8] * orientation[2];

            // All three components are written only after being computed, so each row uses the old
            // vector.
            orientation[0] = newX;
            orientation[1] = newY;
            orientation[2] = newZ;
        }

        lastTimestamp = event.timestamp;
    }
}
