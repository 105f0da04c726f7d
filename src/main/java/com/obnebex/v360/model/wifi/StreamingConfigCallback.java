package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import org.json.JSONObject;

/**
 * Publishes the playback URL the camera returns for a media item; the live view URL is not replaced.
 * As with the live view's answer (StreamingUrlCallback), a URL means the camera now streams, which
 * is published as StreamingStatus.
 */
final class StreamingConfigCallback extends WifiCallback {
    private final WifiCameraModel camera;

    StreamingConfigCallback(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        JSONObject json = (JSONObject) result;
        WifiCameraModel.parseStreamingUrl(camera, json, true);
        if (!json.optString(CameraProperty.StreamingUrl.getKey()).isEmpty()) {
            camera.firePropertyChange(CameraProperty.StreamingStatus, camera.streamingActive, true);
            camera.streamingActive = true;
        }
    }
}
