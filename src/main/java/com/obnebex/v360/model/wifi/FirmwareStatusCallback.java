/*
 * Passes the JSON reply of a firmware status read to WifiCameraModel.parseFirmwareStatus for this
 * camera, after WifiCallback's own success handling.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;
import org.json.JSONObject;

/**
 * Applies the firmware status read from the camera.
 */
final class FirmwareStatusCallback extends WifiCallback {
    private final WifiCameraModel camera;

    FirmwareStatusCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        // The reply must be a JSONObject; any other type fails this cast.
        WifiCameraModel.parseFirmwareStatus(camera, (JSONObject) result);
    }
}
