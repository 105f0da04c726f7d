/*
 * Reads the surveillance mode from a successful reply and stores it, firing SurveillanceMode with
 * the stored mode as old value on every read, changed or not.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class SurveillanceModeCallback extends WifiCallback {

    private WifiCameraModel   camera;


    SurveillanceModeCallback(WifiCameraModel camera) {
        this.camera = camera;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // The 0 is never stored: getInt overwrites it, or a JSONException from a missing or
        // non-integer key jumps to the log line and skips both the event and the store.
        int surveillanceMode = 0;

        try {

            // Get the surveillance mode
            surveillanceMode = ((JSONObject)result).getInt(CameraProperty.SurveillanceMode.getKey());

            // Apply the new surveillance mode
            camera.firePropertyChange(CameraProperty.SurveillanceMode, camera.surveillanceMode, surveillanceMode);
            camera.surveillanceMode = surveillanceMode;

        } catch (JSONException e) {
            WifiCameraModel.LOG.warn("Could not parse JSON " + ((JSONObject)result).toString() + ": " + e.getMessage());
        }
    }
}
