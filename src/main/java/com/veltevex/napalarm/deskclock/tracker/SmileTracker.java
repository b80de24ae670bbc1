/*
 * Watches a face for a smile with both eyes open and reports to a listener on every update. It
 * calls onSmile while the face smiles with both eyes open and onEyesOpenNoSmile when the eyes are
 * open without a smile. After a run of frames with an eye closed, it calls onSmileLost. Landmarks
 * are remembered relative to the face box, and each eye's state is kept across frames when no
 * probability is computed.
 */
package com.veltevex.napalarm.deskclock.tracker;

import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileTracker extends Tracker<Face> {
    public Map<Integer, PointF> landmarkPositions = new HashMap<>();
    /**
     * Both eyes start open, so a face with uncomputed eye probabilities counts as open from the
     * first frame.
     */
    public boolean leftEyeOpen = true;
    public boolean rightEyeOpen = true;
    public int notSmilingFrames = 0;
    /**
     * Called directly on each update without a null check, so it must be set.
     */
    public OnStillSmilingListener listener;

    public interface OnStillSmilingListener {
        void onSmile();

        void onSmileLost();

        void onEyesOpenNoSmile();
    }

    public SmileTracker(OnStillSmilingListener listener) {
        this.listener = listener;
    }

    /**
     * Called when new detection occurs
     */
    @Override
    public void onNewItem(int id, Face face) {
    }

    @Override
    public void onDone() {}

    @Override
    public void onMissing(Detector.Detections<Face> detections) {}

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {

        // Track landmark locations
        List<Landmark> landmarks = face.getLandmarks();
        float widthRatio;
        float heightRatio;
        PointF p;

        for (Landmark landmark : landmarks) {
            p = landmark.getPosition();
            widthRatio = (p.x - face.getPosition().x) / face.getWidth();
            heightRatio = (p.y - face.getPosition().y) / face.getHeight();
            this.landmarkPositions.put(landmark.getType(), new PointF(widthRatio, heightRatio));
        }

        // Get landmark position for left and right eyes
        PointF leftEyePosition = this.findLandmark(face, Landmark.LEFT_EYE);
        PointF rightEyePosition = this.findLandmark(face, Landmark.RIGHT_EYE);

        // Check whether each eye is open; keep the last state when unknown
        float leftProbability = face.getIsLeftEyeOpenProbability();

        if (leftProbability != Face.UNCOMPUTED_PROBABILITY) {
            this.leftEyeOpen = leftProbability > 0.47f;
        }

        float rightProbability = face.getIsRightEyeOpenProbability();

        if (rightProbability != Face.UNCOMPUTED_PROBABILITY) {
            this.rightEyeOpen = rightProbability > 0.47f;
        }

        boolean isSmiling = face.getIsSmilingProbability() >= 0.55f;

        if (isSmiling && this.leftEyeOpen && this.rightEyeOpen) {
            this.notSmilingFrames = 0;
            this.listener.onSmile();
        } else if (this.leftEyeOpen && this.rightEyeOpen) {  // eyes open, no smile
            // Frames with open eyes and no smile neither add to nor reset the closed-eye count, so
            // closed frames before and after them add up.
            this.listener.onEyesOpenNoSmile();
        } else {
            // For example, six closed-eye updates after a smile fire onSmileLost on the sixth, and
            // then the count restarts from zero.
            ++this.notSmilingFrames;

            // Report only after more than five frames with an eye closed since the last smile
            if (this.notSmilingFrames > 5) {
                this.notSmilingFrames = 0;
                this.listener.onSmileLost();
            }
        }
    }

    public final PointF findLandmark(Face face, int type) {
        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == type) {
                return landmark.getPosition();
            }
        }

        // Falls back to the last relative position for this landmark type, or null if that type
        // was never seen.
        PointF rel = this.landmarkPositions.get(type);

        if (rel == null) return null;

        return new PointF(face.getPosition().x + rel.x * face.getWidth(),
                face.getPosition().y + rel.y * face.getHeight());
    }
}
