package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reports a stopped recording as a RecordingOperation change from true to false, then refreshes the storage counts.
 */
final class RecordStopCallback extends WifiCallback {
    private final WifiCameraModel camera;

    RecordStopCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.firePropertyChange(CameraProperty.RecordingOperation, Boolean.TRUE, Boolean.FALSE);
        camera.requestMediaStorageInfo();
    }
}
