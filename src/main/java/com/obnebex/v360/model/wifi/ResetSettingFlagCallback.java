/*
 * Completes a storage info fetch. handleStorageInfo receives the reply, then mediaStorageRequested
 * is cleared; on failure only the flag is cleared, and the stored storage info stays as it was.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

final class ResetSettingFlagCallback extends WifiCallback {

    private WifiCameraModel camera;


    ResetSettingFlagCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.mediaStorageRequested.set(false);
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.handleStorageInfo(camera, (JSONObject)result);
        camera.mediaStorageRequested.set(false);
    }
}
