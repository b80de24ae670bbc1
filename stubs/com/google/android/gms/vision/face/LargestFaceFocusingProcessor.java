package com.google.android.gms.vision.face;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/**
 * Stand-in for the vision library's focusing processor (not served): hands the largest face of
 * each frame to its one tracker; when another face becomes the largest, the tracker is done with
 * the old one and starts on the new one; a frame with no face is reported missing.
 */
public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {
    private final Tracker<Face> tracker;
    private int focusId = -1;

    /**
     * Detector is ignored; the library sets its focus through it.
     */
    public LargestFaceFocusingProcessor(Detector<Face> detector, Tracker<Face> tracker) {
        this.tracker = tracker;
    }

    @Override
    public void receiveDetections(Detector.Detections<Face> detections) {
        SparseArray<Face> faces = detections.getDetectedItems();
        int largestId = -1;
        Face largest = null;
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            if (largest == null || face.getWidth() * face.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = face;
                largestId = faces.keyAt(i);
            }
        }
        if (largest == null) {
            if (focusId != -1) {
                tracker.onMissing(detections);
            }
            return;
        }
        // Switches whenever another face is largest; the library keeps a chosen face while it
        // stays detected.
        if (largestId != focusId) {
            if (focusId != -1) {
                tracker.onDone();
            }
            focusId = largestId;
            tracker.onNewItem(largestId, largest);
        }
        tracker.onUpdate(detections, largest);
    }

    @Override
    public void release() {
        if (focusId != -1) {
            tracker.onDone();
            focusId = -1;
        }
    }
}
