/*
 * Completes a Wi-Fi settings fetch. The reply goes to applyStaticWifiList, and
 * wifiSettingsRequested is cleared on either outcome; on success it clears only after the list is
 * applied, so the flag covers the whole apply.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

final class ResetGetFlagCallback extends WifiCallback {

    private WifiCameraModel camera;


    ResetGetFlagCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.wifiSettingsRequested.set(false);
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.applyStaticWifiList((JSONObject)result);
        camera.wifiSettingsRequested.set(false);
    }
}
