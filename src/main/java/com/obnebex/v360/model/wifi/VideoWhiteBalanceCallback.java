/*
 * Keeps the video white balance value that was sent and applies it to the model's
 * videoWhiteBalance only after the camera confirms the request.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed video white balance; an unchanged value fires nothing.
 */
final class VideoWhiteBalanceCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    VideoWhiteBalanceCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.videoWhiteBalance) {
            // The event is built from the old field value first: with 2 stored and 5 confirmed it
            // carries 2 to 5, then 5 is stored.
            camera.firePropertyChange(CameraProperty.VideoWhiteBalance, Integer.valueOf(camera.videoWhiteBalance), Integer.valueOf(value));
            camera.videoWhiteBalance = value;
        }
    }
}
