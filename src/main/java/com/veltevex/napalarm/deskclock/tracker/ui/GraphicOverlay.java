/*
 * Keeps a list of graphics, draws them all on each pass, and holds the factors that map preview
 * coordinates to the view's. add, remove and setPreviewSize change the shared state under one lock
 * and request a redraw with postInvalidate, which may be called from any thread. onDraw takes the
 * same lock and recomputes the factors before any graphic draws. A graphic's scaleX and scaleY
 * therefore see the factors of the current pass.
 */
package com.veltevex.napalarm.deskclock.tracker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics over the camera preview, scaled from the preview's size to the view's.
 */
public class GraphicOverlay extends View {
    /**
     * Guards graphics, previewWidth and previewHeight between the callers and the drawing pass.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    /**
     * Stays 1.0, so coordinates map unchanged, until a pass is drawn with a non-zero preview size.
     */
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;

    /**
     * One thing drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /** Draws the graphic. */
        public abstract void draw(Canvas canvas);

        /** Redraws the overlay. */
        public void postInvalidate() {
            overlay.postInvalidate();
        }

        /** @return the preview's x as the view's */
        public float scaleX(float x) {
            return x * overlay.widthScaleFactor;
        }

        /** @return the preview's y as the view's */
        public float scaleY(float y) {
            return y * overlay.heightScaleFactor;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a graphic, once. */
    public void add(Graphic graphic) {
        synchronized (lock) {
            // contains compares with equals, so adding an equal graphic again is ignored.
            if (!graphics.contains(graphic)) {
                graphics.add(graphic);
            }
        }
        postInvalidate();
    }

    /** Removes a graphic. */
    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /** Sets the size of the camera preview that the graphics' coordinates refer to. */
    public void setPreviewSize(int width, int height) {
        synchronized (lock) {
            previewWidth = width;
            previewHeight = height;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero width or height keeps the previous factors instead of dividing by zero.
            // Example: a view 1080 wide over a preview 540 wide gives 2.0, so a preview x of 100
            // draws at 200.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / previewWidth;
                heightScaleFactor = (float) getHeight() / previewHeight;
            }
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
