package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ApiRequest;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

/**
 * Two-step streaming change: this reply is applied and then the streaming view request is sent.
 */
final class StartStreamingCallback extends WifiCallback {

    /** The parent camera model */
    final WifiCameraModel  camera;

    /** The streaming state */
    final boolean             streaming;


    /**
     * Constructor
     * @param camera The parent camera model
     * @param streaming The desired streaming state
     */
    StartStreamingCallback(WifiCameraModel camera, boolean streaming) {
        // Both fields are readable in the package so StreamingStatusCallback can use them.
        this.camera    = camera;
        this.streaming = streaming;
    }


    /** {@inheritDoc} */
    @Override
    public final void onFailure(String reason, int error) {
        // On failure the state is set to the opposite of the requested one, whatever it was
        // before.
        super.onFailure(reason, error);

        // Try to revert the streaming property
        camera.firePropertyChange(CameraProperty.StreamingStatus, camera.streamingActive, !streaming);

        // Reset the streaming property
        camera.streamingActive = !streaming;
    }


    /** {@inheritDoc} */
    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // The reply carries the live view URL, which is stored.
        WifiCameraModel.parseStreamingUrl(camera, (JSONObject)result, false);

        // Start or stop camera streaming
        ApiRequest request = new ApiRequest(ApiEndpoint.StreamingView, camera.name, new StreamingStatusCallback(this));
        // streamingActive is changed only when this second request succeeds, in
        // StreamingStatusCallback.
        request.putParam(CameraProperty.StreamingStatus, streaming);
        // The camera's name field holds the login token.
        camera.requestManager.postData(request);
    }
}
