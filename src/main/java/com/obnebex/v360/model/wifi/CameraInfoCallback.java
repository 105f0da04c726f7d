package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;
import org.json.JSONObject;

/**
 * Applies the camera info (serial, model name, firmware version) read from the camera.
 */
final class CameraInfoCallback extends WifiCallback {
    private final WifiCameraModel camera;

    CameraInfoCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.handleCameraInfo(camera, (JSONObject) result);
    }
}
