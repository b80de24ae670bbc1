/*
 * Draws a cartoon pair of eyes over the two detected eye positions. setEyes stores the latest
 * positions and open flags in volatile fields and asks for a redraw. draw reads those fields,
 * scales the points to view coordinates and sizes both eyes from the distance between them. A
 * separate EyePhysics for each eye then places that eye's pupil, and since each draw advances the
 * physics, pupils move only as often as the overlay redraws.
 */
package com.veltevex.napalarm.deskclock.tracker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.veltevex.napalarm.deskclock.tracker.ui.GraphicOverlay;

public class EyesGraphic extends GraphicOverlay.Graphic {
    public Paint blackPaint;
    public Paint whitePaint;
    public Paint yellowPaint;
    public Paint strokePaint;
    public EyePhysics leftPhysics;
    public EyePhysics rightPhysics;
    public volatile PointF leftEyePosition;
    public volatile PointF rightEyePosition;
    public volatile boolean leftEyeOpen;
    public volatile boolean rightEyeOpen;

    public EyesGraphic(GraphicOverlay overlay) {
        super(overlay);
        this.leftPhysics = new EyePhysics();
        this.rightPhysics = new EyePhysics();

        this.whitePaint = new Paint();
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStyle(Paint.Style.FILL);

        this.yellowPaint = new Paint();
        this.yellowPaint.setColor(Color.YELLOW);
        this.yellowPaint.setStyle(Paint.Style.FILL);

        this.blackPaint = new Paint();
        this.blackPaint.setColor(Color.BLACK);
        this.blackPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint();
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each volatile field is read once, so the null check and the drawing use the same point
        // even if setEyes runs in the meantime.
        PointF leftCopy = leftEyePosition;
        PointF rightCopy = rightEyePosition;

        if (leftCopy == null || rightCopy == null) return;

        PointF leftPosition = new PointF(scaleX(leftCopy.x), scaleY(leftCopy.y));
        PointF rightPosition = new PointF(scaleX(rightCopy.x), scaleY(rightCopy.y));

        float distance = (float)Math.sqrt(Math.pow(rightPosition.x - leftPosition.x, 2) +
                Math.pow(rightPosition.y - leftPosition.y, 2));
        // Both radii follow the eye spacing; for example, eyes 100 px apart give eye radius 45 and
        // pupil radius 22.5, leaving a 10 px gap between the eyes.
        float eyeRadius = 0.45f * distance;
        float pupilRadius = 0.225f * distance;

        PointF adjustedLeftPosition = leftPhysics.update(leftPosition, eyeRadius, pupilRadius);
        this.drawEye(canvas, leftPosition, eyeRadius, adjustedLeftPosition, pupilRadius, this.leftEyeOpen);

        PointF adjustedRightPosition = rightPhysics.update(rightPosition, eyeRadius, pupilRadius);
        this.drawEye(canvas, rightPosition, eyeRadius, adjustedRightPosition, pupilRadius, this.rightEyeOpen);
    }

    public final void drawEye(Canvas canvas, PointF pos, float eyeRadius, PointF adjustedPosition, float pupilRadius, boolean open) {
        // An open eye is a white disc with a black pupil; a closed eye is a yellow disc crossed by
        // a horizontal line, with no pupil.
        if (open) {
            canvas.drawCircle(pos.x, pos.y, eyeRadius, this.whitePaint);
            canvas.drawCircle(adjustedPosition.x, adjustedPosition.y, pupilRadius, this.blackPaint);
        } else {
            canvas.drawCircle(pos.x, pos.y, eyeRadius, this.yellowPaint);
            canvas.drawLine(pos.x - eyeRadius, pos.y, pos.x + eyeRadius, pos.y, this.strokePaint);
        }

        // The outline is drawn last so it sits on top of either fill.
        canvas.drawCircle(pos.x, pos.y, eyeRadius, this.strokePaint);
    }

    public void setEyes(PointF leftEye, boolean leftOpen, PointF rightEye, boolean rightOpen) {
        this.leftEyePosition = leftEye;
        this.leftEyeOpen = leftOpen;
        this.rightEyePosition = rightEye;
        this.rightEyeOpen = rightOpen;

        this.postInvalidate();
    }
}
