/*
 * Keeps the guest mode value that was sent and, once the camera confirms it, compares it with the
 * model's guestMode field, then publishes a GuestMode change and stores it.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed guest mode; an unchanged value fires nothing.
 */
final class GuestModeCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final boolean value;

    GuestModeCallback(WifiCameraModel camera, boolean value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.guestMode) {
            // The event takes the old field value before it is overwritten, so it carries old and
            // new, for example false to true.
            camera.firePropertyChange(CameraProperty.GuestMode, Boolean.valueOf(camera.guestMode), Boolean.valueOf(value));
            camera.guestMode = value;
        }
    }
}
