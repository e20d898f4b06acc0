/*
 * Shows the camera preview on a SurfaceView, turned upright for the screen. It becomes ready only
 * once its surface exists and the preview has started. When the surface is created, the view binds
 * the camera to the holder, sets the display turn, picks auto focus if the camera offers it, and
 * starts the preview. Losing the surface, or any failure during that setup, leaves the view not
 * ready.
 */
package com.obmeren.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the camera's preview, turned upright for the screen. Without a camera it shows nothing
 * and is never ready.
 */
public class DocCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final int cameraId;
    /**
     * Set only when the preview has started; cleared when setup fails or the surface goes away.
     */
    private boolean ready;

    public DocCameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        this.camera = camera;
        this.cameraId = cameraId;
        getHolder().addCallback(this);
    }

    /** True while the preview runs, so a picture can be taken. */
    public boolean isReady() {
        return ready;
    }

    /**
     * Starts the preview again and marks the view ready; without a camera it does nothing and
     * readiness stays false.
     */
    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
            ready = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera, nothing is bound and the view never becomes ready.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            // Auto focus is set only when the camera lists it, because setting a mode the camera
            // lacks would fail in setParameters.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            restartPreview();
        } catch (IOException | RuntimeException e) {
            // Any failure to bind the holder or set parameters leaves the view not ready, so no
            // picture is taken from a dead preview.
            ready = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
    }

    /**
     * Turns the camera's sensor angle into the display turn for the current screen rotation. Back
     * camera: orientation 90 with the screen at rotation 1 gives degrees 90, so (90 - 90 + 360) %
     * 360 = 0. Front camera: its image is mirrored, so the turn is taken the other way;
     * orientation 270 with rotation 0 gives (360 - 270) % 360 = 90.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3 quarter turns.
        int degrees = 90 * wm.getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
