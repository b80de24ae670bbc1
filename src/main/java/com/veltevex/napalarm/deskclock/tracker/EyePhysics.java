package com.veltevex.napalarm.deskclock.tracker;

import android.graphics.PointF;
import android.os.SystemClock;

/**
 * Moves a pupil inside an eye circle under gravity and damping. Velocity, position and the last
 * frame time carry over between update calls, so use one instance per eye.
 */
public class EyePhysics {
    private static final float DAMPENING_FORCE = 2.2f;
    public PointF fishPos;
    public PointF fishTarget;
    public long lastTimeMillis = SystemClock.elapsedRealtime();
    public int outsideCount;
    public float r;
    public float ratio;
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
     * offset/r per second along its new sign, e.g. velocity 3, offset r/2, 0.1 s gives -3 - 1 =
     * -4.
     */
    public final float accelerate(float velocity, float offset, float timeRatio) {
        if (this.isNearZero(offset)) {
            return velocity;
        }

        float accelerated = velocity * -1f;
        float ga = Math.abs((offset / this.r)) * 20f;

        if (accelerated > 0f) {
            accelerated += (ga * timeRatio);
        } else {
            accelerated -= (ga * timeRatio);
        }

        return accelerated;
    }

    /**
     * Moves velocity toward zero by 2.2 per second without crossing it, e.g. 1.0 over 0.5 s gives
     * 0.
     */
    public final float damp(float velocity, float timeRatio) {
        float damped;

        if (this.isNearZero(velocity)) {
            damped = 0f;

        } else if (velocity > 0f) {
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
     * eyeHead is the eye center, rBig the eye radius, rSad the pupil radius; returns the new pupil
     * center. The first call starts the pupil at the eye center.
     */
    public PointF update(PointF eyeHead, float rBig, float rSad) {
        this.fishTarget = eyeHead;
        this.ratio = rBig;

        if (this.fishPos == null) {
            this.fishPos = eyeHead;
        }

        this.r = rSad;
        long curTimeMillis = SystemClock.elapsedRealtime();
        // Seconds since the previous call, or since construction on the first call.
        float timeRatio = ((float) (curTimeMillis - this.lastTimeMillis)) / 1000f;
        this.lastTimeMillis = curTimeMillis;
        // Resting at the bottom of the eye without moving: no gravity is applied
        boolean stopped = this.fishTarget.y < this.fishPos.y &&
                this.fishPos.y - this.fishTarget.y >= this.ratio - this.r &&
                this.isNearZero(this.veloX) && this.isNearZero(this.veloY);

        if (!stopped) {
            // Gravity of 40 per second acts toward larger y, i.e. down the screen.
            this.veloY += (40f * timeRatio);
        }

        this.veloX = this.damp(this.veloX, timeRatio);
        this.veloY = this.damp(this.veloY, timeRatio);
        // Velocity is in pupil radii per second, so the motion scales with the eye size.
        this.fishPos = new PointF(this.veloX * this.r * timeRatio + this.fishPos.x,
                this.veloY * this.r * timeRatio + this.fishPos.y);
        PointF fishiePos = this.fishPos;
        float dx = fishiePos.x - this.fishTarget.x;
        float dy = fishiePos.y - this.fishTarget.y;
        float circumferenceRatio = this.ratio - this.r;
        float distanceBetweenFishAndTarget = (float)Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));

        // The pupil center may be at most eye radius minus pupil radius from the eye center, which
        // keeps the pupil inside.
        if (distanceBetweenFishAndTarget <= circumferenceRatio) {
            this.outsideCount = 0;
        } else {
            // Counts consecutive frames outside; dividing the bounce velocity by it weakens
            // repeated bounces, e.g. to a third on the third frame.
            ++this.outsideCount;
            float ratioDist = circumferenceRatio / distanceBetweenFishAndTarget;
            float targetX = dx * ratioDist + this.fishTarget.x;
            float targetY = dy * ratioDist + this.fishTarget.y;
            this.veloX = this.accelerate(this.veloX, targetX - this.fishPos.x, timeRatio) / ((float)this.outsideCount);
            this.veloY = this.accelerate(this.veloY, targetY - this.fishPos.y, timeRatio) / ((float)this.outsideCount);
            // Snaps the pupil to the boundary point in the same direction from the center.
            this.fishPos = new PointF(targetX, targetY);
        }

        return this.fishPos;
    }
}
