/*
 * receiveDetections(SparseArray) is not in the real Detector, which takes camera frames through
 * receiveFrame and detects in them itself.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for the vision library's detector (not served): no detection model runs here.
 * Detections handed to {@link #receiveDetections} are routed to the processor as a real detector
 * routes what it finds in a camera frame.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** False: there is no model here to detect with. */
    public boolean isOperational() {
        return false;
    }

    /** Hands the items found in one frame, keyed by their tracking id, to the processor. */
    public void receiveDetections(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
