/*
 * The Builder has no setMaxGapFrames, so the three-frame gap is fixed here, while the real builder
 * lets it be set.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for the vision library's multi processor (not served): keeps one tracker per item id,
 * made by the factory when the id first shows; an id that is gone from a frame is missing, and
 * done once it has been missing for three frames in a row.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {
    private static final int MAX_MISSING_FRAMES = 3;

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
    private final SparseArray<Integer> missingFrames = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            missingFrames.put(id, 0);
            tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (items.get(id) != null) {
                continue;
            }
            int missing = missingFrames.get(id, 0) + 1;
            Tracker<T> tracker = trackers.valueAt(i);
            if (missing >= MAX_MISSING_FRAMES) {
                tracker.onDone();
                trackers.removeAt(i);
                missingFrames.remove(id);
            } else {
                missingFrames.put(id, missing);
                tracker.onMissing(detections);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
        missingFrames.clear();
    }
}
