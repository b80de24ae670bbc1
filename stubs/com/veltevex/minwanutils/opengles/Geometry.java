package com.veltevex.minwanutils.opengles;

/**
 * Stand-in for the maker's minwanutils library (not served by any registry): a point in space.
 */
public class Geometry {
    public static class Point {
        public float x;
        public float y;
        public float z;

        public Point() {
        }

        public Point(float x, float y, float z) {
            set(x, y, z);
        }

        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
