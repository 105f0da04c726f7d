package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;
import org.json.JSONObject;

/**
 * Publishes the playback URL the camera returns for a media item; the live view URL is not replaced.
 */
final class StreamingConfigCallback extends WifiCallback {
    private final WifiCameraModel camera;

    StreamingConfigCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        WifiCameraModel.parseStreamingUrl(camera, (JSONObject) result, true);
    }
}
