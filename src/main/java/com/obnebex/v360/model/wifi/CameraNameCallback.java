/*
 * After a successful rename, fires CameraName and stores the new name only when it differs from
 * cameraName by equals; a null cameraName counts as different, while a null requested name throws
 * NullPointerException.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class CameraNameCallback extends WifiCallback {

    private WifiCameraModel   camera;
    private String            name;


    CameraNameCallback(WifiCameraModel camera, String name) {
        this.camera = camera;
        this.name   = name;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        if (!name.equals(camera.cameraName)) {
            camera.firePropertyChange(CameraProperty.CameraName, camera.cameraName, name);
            camera.cameraName = name;
        }
    }
}
