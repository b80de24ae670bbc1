/*
 * Follows one detected face and keeps an EyesGraphic on the overlay in step with it. A new face
 * creates the graphic, and each update adds it and feeds it eye positions and open states. A
 * missing or finished face removes the graphic. Landmark positions are remembered relative to the
 * face box, so an eye the detector misses in one frame can still be placed.
 */
package com.veltevex.napalarm.deskclock.tracker;

import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.veltevex.napalarm.deskclock.tracker.ui.GraphicOverlay;

import java.util.List;
import java.util.Map;

public class FaceTracker extends Tracker<Face> {
    public GraphicOverlay overlay;
    public EyesGraphic eyesGraphic;
    public Map<Integer, PointF> landmarkPositions;
    public boolean leftEyeOpen;
    public boolean rightEyeOpen;

    /**
     * Called when new detection occurs
     */
    @Override
    public void onNewItem(int id, Face face) {
        this.eyesGraphic = new EyesGraphic(this.overlay);
    }

    /**
     * Called when detection is no longer shown
     */
    @Override
    public void onDone() {
        this.overlay.remove(this.eyesGraphic);
    }

    /**
     * Called when detection becomes missing
     */
    @Override
    public void onMissing(Detector.Detections<Face> detections) {
        this.overlay.remove(this.eyesGraphic);
    }

    /**
     * Called when the detection is updated
     */
    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        // Added on every update, so the graphic returns after onMissing has removed it.
        this.overlay.add(this.eyesGraphic);

        // Track landmark locations
        List<Landmark> landmarks = face.getLandmarks();
        float widthRatio;
        float heightRatio;
        PointF p;

        for (Landmark landmark : landmarks) {
            p = landmark.getPosition();
            // Stored as fractions of the face box; for example, a landmark at x 150 on a face at x
            // 100 and 200 wide gives 0.25.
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
            // An eye counts as open above 0.4. Both flags start false, so an eye with no computed
            // probability yet is drawn closed.
            this.leftEyeOpen = leftProbability > 0.4f;
        }

        float rightProbability = face.getIsRightEyeOpenProbability();

        if (rightProbability != Face.UNCOMPUTED_PROBABILITY) {
            this.rightEyeOpen = rightProbability > 0.4f;
        }

        this.eyesGraphic.setEyes(leftEyePosition, this.leftEyeOpen, rightEyePosition, this.rightEyeOpen);
    }

    public final PointF findLandmark(Face face, int type) {
        for (Landmark landmark : face.getLandmarks()) {
            if (landmark.getType() == type) {
                return landmark.getPosition();
            }
        }

        // When the landmark is not in this frame, the point is rebuilt from the last stored
        // fraction. For example, 0.25 on a face now at x 200 and 100 wide gives 225. The result is
        // null if that type was never seen.
        PointF rel = this.landmarkPositions.get(type);

        if (rel == null) return null;

        return new PointF(face.getPosition().x + rel.x * face.getWidth(),
                face.getPosition().y + rel.y * face.getHeight());
    }
}
