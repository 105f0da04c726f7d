package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Releases the busy flag that setStreamingOffset holds while an offset request is in flight.
 */
final class HdmiOffsetCallback extends WifiCallback {
    private final WifiCameraModel camera;

    HdmiOffsetCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.busy.set(false);
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.busy.set(false);
    }
}
