package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * Stand-in for the vision library's face landmark (not served): a typed point on a face.
 */
public class Landmark {
    /**
     * Only the eye types are defined; the library has more.
     */
    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EYE = 10;

    private final PointF position;
    private final int type;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
