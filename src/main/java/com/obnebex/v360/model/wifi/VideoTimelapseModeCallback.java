/*
 * Keeps the timelapse interval that was sent and applies it to the model's videoTimelapseInterval
 * once the camera confirms it, publishing the change as TimelapseInterval.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed video timelapse interval; an unchanged value fires nothing.
 */
final class VideoTimelapseModeCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    VideoTimelapseModeCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.videoTimelapseInterval) {
            // The event is built from the old field value first: with 0 stored and 5 confirmed it
            // carries 0 to 5, then 5 is stored.
            camera.firePropertyChange(CameraProperty.TimelapseInterval, Integer.valueOf(camera.videoTimelapseInterval), Integer.valueOf(value));
            camera.videoTimelapseInterval = value;
        }
    }
}
