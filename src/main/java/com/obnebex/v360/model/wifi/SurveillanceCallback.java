/*
 * Keeps the surveillance mode value that was sent and applies it to the model's surveillanceMode
 * only after the camera confirms the request.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed surveillance mode; an unchanged value fires nothing.
 */
final class SurveillanceCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    SurveillanceCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.surveillanceMode) {
            // The event is built from the old field value first: with 0 stored and 1 confirmed it
            // carries 0 to 1, then 1 is stored.
            camera.firePropertyChange(CameraProperty.SurveillanceMode, Integer.valueOf(camera.surveillanceMode), Integer.valueOf(value));
            camera.surveillanceMode = value;
        }
    }
}
