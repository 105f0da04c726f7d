package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reports a started recording as a RecordingOperation change from false to true.
 */
final class RecordStartCallback extends WifiCallback {
    private final WifiCameraModel camera;

    RecordStartCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.firePropertyChange(CameraProperty.RecordingOperation, Boolean.FALSE, Boolean.TRUE);
    }
}
