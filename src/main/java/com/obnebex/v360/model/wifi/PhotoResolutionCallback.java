/*
 * After a successful write, fires PhotoResolution and stores the resolution only when it differs
 * from photoResolution, so sending the stored resolution again produces no event and no change.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class PhotoResolutionCallback extends WifiCallback {

    private WifiCameraModel   camera;
    private int               resolution;


    PhotoResolutionCallback(WifiCameraModel camera, int resolution) {
        this.camera     = camera;
        this.resolution = resolution;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        if (camera.photoResolution != resolution) {
            camera.firePropertyChange(CameraProperty.PhotoResolution, camera.photoResolution, resolution);
            camera.photoResolution = resolution;
        }
    }
}
