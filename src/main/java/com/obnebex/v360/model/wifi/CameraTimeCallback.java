package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the time sent to the camera once it is confirmed; the event always fires.
 */
final class CameraTimeCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final long time;

    CameraTimeCallback(WifiCameraModel camera, long time) {
        this.camera = camera;
        this.time = time;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.firePropertyChange(CameraProperty.CameraTime, Long.valueOf(camera.lastChangeTime), Long.valueOf(time));
        camera.lastChangeTime = time;
    }
}
