/*
 * Hands each successful reply, after the base WifiCallback handling, to
 * WifiCameraModel.parseAudioDetectionInfo together with the model it was built for.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;
import org.json.JSONObject;

/**
 * Applies the audio detection settings read from the camera.
 */
final class AudioDetectionSettingsCallback extends WifiCallback {
    private final WifiCameraModel camera;

    AudioDetectionSettingsCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        // A result that is not a JSONObject throws ClassCastException here.
        WifiCameraModel.parseAudioDetectionInfo(camera, (JSONObject) result);
    }
}
