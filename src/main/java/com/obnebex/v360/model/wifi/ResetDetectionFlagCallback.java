package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONObject;

/**
 * Applies the photo settings reply and always clears photoSettingsRequested afterwards.
 */
final class ResetDetectionFlagCallback extends WifiCallback {

    /** The parent camera model */
    private WifiCameraModel camera;


    /**
     * Constructor
     * @param camera The parent camera model
     */
    ResetDetectionFlagCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    /** {@inheritDoc} */
    @Override
    public final void onFailure(String reason, int error) {
        // Clearing the flag on failure too keeps a failed request from blocking the next photo
        // settings request.
        super.onFailure(reason, error);

        // Reset the requested flag
        camera.photoSettingsRequested.set(false);
    }


    /** {@inheritDoc} */
    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // Apply the photo settings and then reset the requested flag
        WifiCameraModel.parsePhotoSettings(camera, (JSONObject)result);
        // The flag is cleared only after the settings were applied.
        camera.photoSettingsRequested.set(false);
    }
}
