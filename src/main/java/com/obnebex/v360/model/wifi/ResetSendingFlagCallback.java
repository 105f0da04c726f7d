package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Applies the general settings reply and always clears generalSettingsRequested afterwards.
 */
final class ResetSendingFlagCallback extends WifiCallback {

    private WifiCameraModel camera;


    /**
     * Constructor
     * @param camera The parent camera model
     */
    ResetSendingFlagCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    /** {@inheritDoc} */
    @Override
    public final void onFailure(String reason, int error) {
        // Clearing the flag on failure too lets a later general settings request go out.
        super.onFailure(reason, error);

        // Reset the sending flag
        camera.generalSettingsRequested.set(false);
    }


    /** {@inheritDoc} */
    @Override
    public final void onSuccess(Object result) {
        // On success the flag is cleared only after the settings have been applied.
        super.onSuccess(result);

        // Apply the settings
        WifiCameraModel.handleCameraSettings(camera, result);

        // Reset the sending flag
        camera.generalSettingsRequested.set(false);
    }
}
