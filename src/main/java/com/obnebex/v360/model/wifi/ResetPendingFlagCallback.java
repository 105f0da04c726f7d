/*
 * Completes a video settings fetch by passing the reply to parseVideoSettings and clearing
 * videoSettingsRequested afterwards. A failure clears the flag as well, so neither outcome leaves
 * it set.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

final class ResetPendingFlagCallback extends WifiCallback {

    private WifiCameraModel camera;


    ResetPendingFlagCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.videoSettingsRequested.set(false);
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.parseVideoSettings(camera, (JSONObject)result);
        camera.videoSettingsRequested.set(false);
    }
}
