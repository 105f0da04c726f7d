/*
 * After a successful write, fires PhotoExposure and stores the exposure only when it differs from
 * photoExposure; a repeat of the stored value, say 2 with 2 stored, fires nothing.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class PhotoExposureCallback extends WifiCallback {

    private WifiCameraModel   camera;
    private int               exposure;


    PhotoExposureCallback(WifiCameraModel camera, int exposure) {
        this.camera   = camera;
        this.exposure = exposure;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        if (exposure != camera.photoExposure) {
            camera.firePropertyChange(CameraProperty.PhotoExposure, camera.photoExposure, exposure);
            camera.photoExposure = exposure;
        }
    }
}
