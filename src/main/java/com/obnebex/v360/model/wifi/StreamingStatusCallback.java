package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Handles the second request sent by StartStreamingCallback and reads the camera and the target
 * state from it.
 */
final class StreamingStatusCallback extends WifiCallback {

    /** The parent start streaming callback */
    private StartStreamingCallback owner;


    /**
     * Constructor
     * @param owner The parent callback
     */
    StreamingStatusCallback(StartStreamingCallback owner) {
        this.owner = owner;
    }


    /** {@inheritDoc} */
    @Override
    public final void onFailure(String reason, int error) {
        // streamingActive keeps its value on failure, and the event carries that value as both old
        // and new.
        super.onFailure(reason, error);

        // Re-fire the unchanged streaming property
        owner.camera.firePropertyChange(CameraProperty.StreamingStatus, owner.camera.streamingActive, owner.camera.streamingActive);
    }


    /** {@inheritDoc} */
    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // Apply the requested streaming state
        owner.camera.firePropertyChange(CameraProperty.StreamingStatus, owner.camera.streamingActive, owner.streaming);
        // Stored after the event, so the event's old value is the state before the change.
        owner.camera.streamingActive = owner.streaming;
    }
}
