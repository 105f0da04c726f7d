/*
 * Keeps the video resolution value that was sent and applies it to the model's videoResolution
 * only after the camera confirms the request; the value is not checked here.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed video resolution; an unchanged value fires nothing.
 */
final class VideoResolutionCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    VideoResolutionCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.videoResolution) {
            // The event is built from the old field value first: with 4 stored and 6 confirmed it
            // carries 4 to 6, then 6 is stored.
            camera.firePropertyChange(CameraProperty.VideoResolution, Integer.valueOf(camera.videoResolution), Integer.valueOf(value));
            camera.videoResolution = value;
        }
    }
}
