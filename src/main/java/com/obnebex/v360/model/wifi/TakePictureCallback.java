package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Refreshes the storage counts once the shutter is confirmed.
 */
final class TakePictureCallback extends WifiCallback {
    private final WifiCameraModel camera;

    TakePictureCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.requestMediaStorageInfo();
    }
}
