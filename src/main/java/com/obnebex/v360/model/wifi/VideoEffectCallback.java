/*
 * Keeps the video effect value that was sent and applies it to the model's videoEffect once the
 * camera confirms the request.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed video effect; an unchanged value fires nothing.
 */
final class VideoEffectCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    VideoEffectCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.videoEffect) {
            // The event is built from the old field value first: with 1 stored and 3 confirmed it
            // carries 1 to 3, then 3 is stored.
            camera.firePropertyChange(CameraProperty.VideoEffect, Integer.valueOf(camera.videoEffect), Integer.valueOf(value));
            camera.videoEffect = value;
        }
    }
}
