package com.obmeren.camera;

import android.hardware.Camera;

import java.util.List;

public class FlashUtil {
    public enum FlashState {
        OFF, ON, AUTO, TORCH
    }

    /**
     * Sets the flash mode ("torch", "auto", "on" or "off") when the camera supports it.
     */
    public static void setFlashMode(Camera camera, String mode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // A device without a flash may report null; an unsupported mode leaves the camera as it
        // is.
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
