/*
 * Starts a camera source only once two things hold: start has been asked for and the view's
 * surface exists. Whichever of the two comes second triggers startIfReady. The surface callback
 * keeps surfaceAvailable current, while start and stop set startRequested. When the camera starts,
 * the overlay is told this view's own width and height as its preview size.
 */
package com.veltevex.napalarm.deskclock.tracker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera source on a surface, with the graphic overlay drawn over it.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    /**
     * True from a start call with a source until the camera is started or stop is called.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // A failed start cannot throw out of the callback, so it ends in stop instead.
                    stop();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    /** Starts the camera source on this preview's surface once the surface is there. */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        this.cameraSource = cameraSource;
        // A null source leaves nothing requested, so startIfReady does nothing.
        startRequested = cameraSource != null;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                overlay.setPreviewSize(getWidth(), getHeight());
            }
            // Cleared so a recreated surface does not start the source a second time.
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child fills the whole view, so the surface and anything drawn over it share
            // the same bounds.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
