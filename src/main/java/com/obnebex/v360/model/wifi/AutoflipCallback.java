/*
 * Applies the autoflip value captured at construction once the camera acknowledges the request.
 * The result payload itself is never read.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed autoflip value; the event fires without comparing.
 */
final class AutoflipCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final boolean enabled;

    AutoflipCallback(WifiCameraModel camera, boolean enabled) {
        this.camera = camera;
        this.enabled = enabled;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        // Fired before the assignment, so the old autoflip value goes out as the previous value.
        camera.firePropertyChange(CameraProperty.Autoflip, Boolean.valueOf(camera.autoflip), Boolean.valueOf(enabled));
        camera.autoflip = enabled;
    }
}
