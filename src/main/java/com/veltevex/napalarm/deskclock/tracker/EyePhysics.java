/*
 * Simulates a pupil rolling inside a circular eye. Each update applies gravity and damping to a
 * velocity measured in pupil radii per second, then moves the pupil. When the pupil leaves the
 * eye, update pins it to the rim and bounces it. Time steps come from the elapsed time between
 * calls, so the motion advances only as often as update is called.
 */
package com.veltevex.napalarm.deskclock.tracker;

import android.graphics.PointF;
import android.os.SystemClock;

public class EyePhysics {
    private static final float DAMPENING_FORCE = 2.2f;
    public PointF pupilCenter;
    public PointF eyeCenter;
    /**
     * Set at construction, so the first update's step covers the time since the object was made.
     */
    public long lastTimeMillis = SystemClock.elapsedRealtime();
    /**
     * Counts consecutive updates that ended with the pupil outside the rim; the bounce velocity is
     * divided by it, so repeated contact weakens the bounce.
     */
    public int outsideCount;
    public float pupilRadius;
    public float eyeRadius;
    public float veloX;
    public float veloY;

    public EyePhysics() {
        super();
        this.veloX = 0f;
        this.veloY = 0f;
        this.outsideCount = 0;
    }

    /**
     * Near-zero offset keeps the velocity. Otherwise the velocity flips and gains 20 times
     * offset/pupilRadius per second along its new sign, e.g. velocity 3, offset pupilRadius/2,
     * 0.1 s gives -3 - 1 = -4.
     */
    public final float accelerate(float velocity, float offset, float timeRatio) {
        if (this.isNearZero(offset)) {
            return velocity;
        }

        float accelerated = velocity * -1f;
        // Only the size of the offset is used; the direction comes from the flipped velocity, and
        // a zero velocity gains speed in the negative direction.
        float acceleration = Math.abs(offset / this.pupilRadius) * 20f;

        if (accelerated > 0f) {
            accelerated += (acceleration * timeRatio);
        } else {
            accelerated -= (acceleration * timeRatio);
        }

        return accelerated;
    }

    public final float damp(float velocity, float timeRatio) {
        float damped;

        if (this.isNearZero(velocity)) {
            damped = 0f;

        } else if (velocity > 0f) {
            // Damping shrinks the velocity's size by 2.2 per second and stops at zero; for
            // example, 1.0 over 0.1 s becomes 0.78.
            damped = Math.max(0f, velocity - DAMPENING_FORCE * timeRatio);
        } else {
            damped = Math.min(0f, velocity + DAMPENING_FORCE * timeRatio);
        }

        return damped;
    }

    public final boolean isNearZero(float value) {
        return value < 0.001f && value > -0.001f;
    }

    /**
     * Returns the new pupil center. The first call starts the pupil at the eye center.
     */
    public PointF update(PointF eyeCenter, float eyeRadius, float pupilRadius) {
        this.eyeCenter = eyeCenter;
        this.eyeRadius = eyeRadius;

        if (this.pupilCenter == null) {
            this.pupilCenter = eyeCenter;
        }

        this.pupilRadius = pupilRadius;
        long curTimeMillis = SystemClock.elapsedRealtime();
        // Seconds since the previous call; for example, 33 ms gives 0.033.
        float timeRatio = (curTimeMillis - this.lastTimeMillis) / 1000f;
        this.lastTimeMillis = curTimeMillis;
        // Resting at the bottom of the eye without moving: no gravity is applied
        boolean stopped = this.eyeCenter.y < this.pupilCenter.y &&
                this.pupilCenter.y - this.eyeCenter.y >= this.eyeRadius - this.pupilRadius &&
                this.isNearZero(this.veloX) && this.isNearZero(this.veloY);

        if (!stopped) {
            // Gravity adds 40 pupil radii per second to veloY, which points down in canvas
            // coordinates.
            this.veloY += (40f * timeRatio);
        }

        this.veloX = this.damp(this.veloX, timeRatio);
        this.veloY = this.damp(this.veloY, timeRatio);
        // Velocity is in pupil radii per second, so it is scaled by pupilRadius and the time step
        // to get a distance in pixels.
        this.pupilCenter = new PointF(this.veloX * this.pupilRadius * timeRatio + this.pupilCenter.x,
                this.veloY * this.pupilRadius * timeRatio + this.pupilCenter.y);
        float dx = this.pupilCenter.x - this.eyeCenter.x;
        float dy = this.pupilCenter.y - this.eyeCenter.y;
        float maxDistance = this.eyeRadius - this.pupilRadius;
        float distance = (float)Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));

        if (distance <= maxDistance) {
            this.outsideCount = 0;
        } else {
            ++this.outsideCount;
            // Pulls the pupil back to the rim along the same direction. For example, eye radius 10
            // and pupil radius 5 with offset (8, 6) at distance 10 give ratio 0.5 and offset (4,
            // 3).
            float ratioDist = maxDistance / distance;
            float targetX = dx * ratioDist + this.eyeCenter.x;
            float targetY = dy * ratioDist + this.eyeCenter.y;
            // The bounce is divided by the count, so the second consecutive frame outside keeps
            // half of it and the third keeps a third.
            this.veloX = this.accelerate(this.veloX, targetX - this.pupilCenter.x, timeRatio) / this.outsideCount;
            this.veloY = this.accelerate(this.veloY, targetY - this.pupilCenter.y, timeRatio) / this.outsideCount;
            this.pupilCenter = new PointF(targetX, targetY);
        }

        return this.pupilCenter;
    }
}
