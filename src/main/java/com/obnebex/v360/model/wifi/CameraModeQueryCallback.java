/*
 * Passes each successful reply, cast to JSONObject, to WifiCameraModel.handleCameraMode after the
 * base WifiCallback handling. A reply of any other type throws ClassCastException.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;
import org.json.JSONObject;

/**
 * Applies the capture mode read from the camera.
 */
final class CameraModeQueryCallback extends WifiCallback {
    private final WifiCameraModel camera;

    CameraModeQueryCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.handleCameraMode(camera, (JSONObject) result);
    }
}
