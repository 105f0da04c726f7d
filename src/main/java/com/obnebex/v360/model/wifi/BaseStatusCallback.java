package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Applies the base status and clears baseStatusRequested on success and on failure, so the next request goes out.
 */
final class BaseStatusCallback extends WifiCallback {
    private final WifiCameraModel camera;

    BaseStatusCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.baseStatusRequested.set(false);
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.handleBaseStatus(camera, result);
        camera.baseStatusRequested.set(false);
    }
}
