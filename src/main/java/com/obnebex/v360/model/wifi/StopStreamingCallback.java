package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class StopStreamingCallback extends WifiCallback {

    /** The parent camera model */
    private WifiCameraModel  camera;
    private boolean          streaming;


    /**
     * Constructor
     * @param camera The parent camera model
     * @param streaming The streaming state
     */
    StopStreamingCallback(WifiCameraModel camera, boolean streaming) {
        this.camera    = camera;
        this.streaming = streaming;
    }


    /** {@inheritDoc} */
    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);

        // Re-fire the unchanged streaming state
        camera.firePropertyChange(CameraProperty.StreamingStatus, camera.streamingActive, camera.streamingActive);
    }


    /** {@inheritDoc} */
    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // Start or pause streaming
        camera.firePropertyChange(CameraProperty.StreamingStatus, camera.streamingActive, streaming);
        camera.streamingActive = streaming;
        camera.streamingUrl    = "";
    }
}
