package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

/**
 * Hands a successful motion detection settings reply to parseMotionDetectionInfo and adds nothing
 * on failure.
 */
final class ApplyInfoCallback extends WifiCallback {

    private WifiCameraModel camera;


    ApplyInfoCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.parseMotionDetectionInfo(camera, (JSONObject)result);
    }
}
