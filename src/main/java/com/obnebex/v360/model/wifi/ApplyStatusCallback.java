/*
 * Hands each successful reply, cast to JSONObject, to WifiCameraModel.parseMediaList with the flag
 * true; failure handling is WifiCallback's own.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

final class ApplyStatusCallback extends WifiCallback {

    private WifiCameraModel camera;


    ApplyStatusCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.parseMediaList(camera, (JSONObject)result, true);
    }
}
