package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

final class StreamingUrlCallback extends WifiCallback {

    /** The parent camera model */
    private WifiCameraModel  camera;


    /**
     * Constructor
     * @param camera The parent camera model
     */
    StreamingUrlCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    /** {@inheritDoc} */
    @Override
    public final void onSuccess(Object result) {

        // A missing key gives an empty string from optString, and nothing in the camera changes.
        String   streamingUrl = "";
        JSONObject jsonObject = (JSONObject)result;

        try {

            // Parse the streaming URL
            streamingUrl = jsonObject.optString(CameraProperty.StreamingUrl.getKey());

            // Only act on a non-empty URL
            if (!streamingUrl.isEmpty()) {

                // Set the streaming URL
                camera.firePropertyChange(CameraProperty.StreamingUrl, null, streamingUrl);
                // This fires before streamingUrl is stored, so any handler reading the camera
                // still sees the old URL.
                camera.firePropertyChange(CameraProperty.StreamingStatus, camera.streamingActive, true);

                // Store the streaming URL
                camera.streamingUrl    = streamingUrl;

                // Streaming is marked active and ready only once a usable URL was received.
                camera.streamingActive = true;
                WifiCameraModel.markStreamingReady(camera, true);
            }

        } catch (Exception e) {
            // The parse failure is logged and the camera state is left as it was.
            WifiCameraModel.LOG.warn("Could not parse JSON " + ((JSONObject)result).toString() + ": " + e.getMessage());
        }
    }
}
