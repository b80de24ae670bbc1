/*
 * Feeds an old-API camera preview into an OpenGL texture. The constructor combines the camera's
 * mounting angle with the display rotation and picks vertices and a texture origin for that angle.
 * open runs an AsyncTask that opens the camera in the background, then on the main thread sets
 * preview size, frame rate and focus, binds a SurfaceTexture and starts the preview. Frame
 * callbacks set a flag that updateTexture consumes. stop sets stopped and closes everything, and
 * an open still in progress checks stopped before it publishes the camera.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.hardware;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.List;

@TargetApi(15)
public class CameraListener {
    /**
     * Texture origin chosen per orientation in the constructor.
     */
    public final float[] texCoords = {0, 0};
    public final int cameraId;
    public final int textureId;
    public FloatBuffer vertexBuffer;
    public int orientation;
    public SurfaceTexture surfaceTexture;
    public int previewWidth;
    public int previewHeight;
    /**
     * True until open is called, and again after stop; open does nothing while this is false.
     */
    public boolean stopped = true;
    /**
     * Set while the AsyncTask is running. If stop and then open happen before it finishes, no
     * second task starts, and the pending one continues because stopped is false again.
     */
    public boolean opening = false;
    public Camera camera;
    public boolean frameAvailable = false;

    public CameraListener(Context ctx, int textureId, int cameraId, int width, int height, int rotation) {
        this.textureId = textureId;
        this.cameraId = cameraId;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Adding 360 keeps the result non-negative; for example, a camera at 90 with rotation 270
        // gives (90 - 270 + 360) % 360 = 180.
        orientation = (info.orientation - rotation + 360) % 360;
        previewWidth = width;
        previewHeight = height;
        // Only 90, 180 and 270 have their own cases; 0 and any other value use the default set.
        switch (orientation) {
            case 90:
                vertexBuffer = FloatBuffer.wrap(new float[]{0, -1, -1, 0});
                texCoords[0] = 1;
                texCoords[1] = 1;
                break;
            case 180:
                vertexBuffer = FloatBuffer.wrap(new float[]{-1, 0, 0, 1});
                texCoords[0] = 1;
                texCoords[1] = 0;
                break;
            case 270:
                vertexBuffer = FloatBuffer.wrap(new float[]{0, 1, 1, 0});
                texCoords[0] = 0;
                texCoords[1] = 0;
                break;
            default:
                vertexBuffer = FloatBuffer.wrap(new float[]{1, 0, 0, -1});
                texCoords[0] = 0;
                texCoords[1] = 1;
                break;
        }
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public void open() {
        if (!stopped) {
            return;
        }
        stopped = false;

        // stopped was just cleared, so only a running open can skip this.
        if (!stopped && !opening) {
            opening = true;
            new AsyncTask<Void, Void, Camera>() {
                @Override
                protected Camera doInBackground(Void... v) {
                    // Closes a camera left from an earlier open before reopening; closeCamera is
                    // synchronized because this runs on a background thread.
                    closeCamera();
                    try {
                        // Camera.open throws a RuntimeException when the camera can't be opened;
                        // returning null tells onPostExecute that it failed.
                        return Camera.open(cameraId);
                    } catch (RuntimeException e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Camera camera) {
                    opening = false;
                    // A stop during opening, or a failed open, ends here without starting a
                    // preview; a camera opened after the stop is released.
                    if (stopped || camera == null) {
                        if (camera != null) {
                            camera.release();
                        }
                        return;
                    }

                    // setDisplayOrientation turns the on-screen preview, while setRotation below
                    // applies to captured pictures.
                    camera.setDisplayOrientation(orientation);
                    Camera.Parameters params = camera.getParameters();
                    params.setRotation(orientation);
                    List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                    double minDiff = Double.MAX_VALUE;
                    Camera.Size bestSize = null;
                    double minDiffSameAspect = Double.MAX_VALUE;
                    Camera.Size bestSizeSameAspect = null;

                    // Preview sizes are in the camera's own orientation, so at 90 or 270 the
                    // requested width and height are swapped before matching.
                    int rotWidth = previewWidth;
                    int rotHeight = previewHeight;
                    if (orientation == 90 || orientation == 270) {
                        rotWidth = previewHeight;
                        rotHeight = previewWidth;
                    }
                    double aspect = (double) rotWidth / rotHeight;
                    for (Camera.Size size : sizes) {
                        // The score adds the width gap to the height gap; wanting 1280x720, a size
                        // of 1280x720 scores 0 and 1920x1080 scores 1000.
                        double diff = Math.abs(size.height - rotHeight) + Math.abs(size.width - rotWidth);
                        if (diff < minDiff) {
                            bestSize = size;
                            minDiff = diff;
                        }
                        // Sizes within 0.1 of the target aspect ratio are tracked separately, and
                        // the closest of them wins over the overall closest. For example, 640x480
                        // (1.33) doesn't match a target of 1280/720 (1.78).
                        if (Math.abs((double) size.width / size.height - aspect) < 0.1) {
                            if (diff < minDiffSameAspect) {
                                bestSizeSameAspect = size;
                                minDiffSameAspect = diff;
                            }
                        }
                    }
                    if (bestSizeSameAspect != null) {
                        bestSize = bestSizeSameAspect;
                    }
                    if (bestSize != null) {
                        // From here on, the preview fields hold the camera's size in camera
                        // orientation, not the size requested.
                        previewWidth = bestSize.width;
                        previewHeight = bestSize.height;
                        params.setPreviewSize(previewWidth, previewHeight);
                    }

                    // A RuntimeException while reading or setting frame rates is ignored and the
                    // default range stays.
                    try {
                        List<int[]> pfrs = params.getSupportedPreviewFpsRange();
                        int[] fps = new int[]{0, 0};
                        // Walks the list backwards and keeps a range whose minimum is not lower
                        // and whose maximum is strictly higher. For example, {15000,15000},
                        // {15000,30000} and {30000,30000} end at {30000,30000}.
                        for (int i = pfrs.size(); i-- > 0; ) {
                            int[] fpr = pfrs.get(i);
                            if (fpr[0] >= fps[0] && fpr[1] > fps[1]) {
                                fps = fpr;
                            }
                        }
                        // A range is set only if it has a positive minimum; otherwise the default
                        // stays.
                        if (fps[0] > 0) {
                            params.setPreviewFpsRange(fps[0], fps[1]);
                        }
                    } catch (RuntimeException ignored) {
                    }

                    // Tries continuous picture focus, then continuous video, then auto; if none is
                    // supported, focus is left unchanged.
                    List<String> fms = params.getSupportedFocusModes();
                    if (fms.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (fms.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (fms.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }

                    // All parameter changes above take effect together in this single call.
                    camera.setParameters(params);

                    // Camera frames go into the GL texture named by textureId.
                    surfaceTexture = new SurfaceTexture(textureId);
                    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            // The callback may run on another thread, so the flag is set under the
                            // same lock that updateTexture holds.
                            synchronized (CameraListener.this) {
                                frameAvailable = true;
                            }
                        }
                    });

                    try {
                        camera.setPreviewTexture(surfaceTexture);
                    } catch (IOException e) {
                        // Published only to be closed: closeCamera releases it and the texture.
                        CameraListener.this.camera = camera;
                        closeCamera();
                        return;
                    }

                    // The camera is published only after its texture is attached, so closeCamera
                    // sees either no camera or a fully set-up one.
                    CameraListener.this.camera = camera;
                    camera.startPreview();
                }
            }.execute();
        }
    }

    public final synchronized void closeCamera() {
        // camera and surfaceTexture are set together in open, so one null check covers both
        // releases.
        if (camera == null) {
            return;
        }

        // Preview is stopped before the camera is released.
        camera.stopPreview();
        camera.release();
        camera = null;

        surfaceTexture.release();
        surfaceTexture = null;
    }

    public void stop() {
        // stopped is set first, so an open still in flight releases its camera in onPostExecute
        // instead of starting a preview.
        stopped = true;
        closeCamera();
    }

    public synchronized void updateTexture() {
        // Does nothing until a frame arrives; clearing the flag means each new frame is latched
        // only once.
        if (surfaceTexture != null && frameAvailable) {
            surfaceTexture.updateTexImage();
            frameAvailable = false;
        }
    }
}
