/*
 * Keeps the sensor switch value that was sent and, on the camera's confirmation, publishes a
 * Sensors change from the model's current sensorsEnabled to it before storing it.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed sensor switch; the event fires without comparing.
 */
final class SensorSettingsCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final boolean enabled;

    SensorSettingsCallback(WifiCameraModel camera, boolean enabled) {
        this.camera = camera;
        this.enabled = enabled;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        // The event is sent even when the old and new values are equal, for example true to true.
        camera.firePropertyChange(CameraProperty.Sensors, Boolean.valueOf(camera.sensorsEnabled), Boolean.valueOf(enabled));
        camera.sensorsEnabled = enabled;
    }
}
