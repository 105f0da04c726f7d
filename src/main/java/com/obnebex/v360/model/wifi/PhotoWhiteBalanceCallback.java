/*
 * Keeps the photo white balance value that was sent and applies it to the model only after the
 * camera confirms the request; the value itself is not range-checked here.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed photo white balance; an unchanged value fires nothing.
 */
final class PhotoWhiteBalanceCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    PhotoWhiteBalanceCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.photoWhiteBalance) {
            // The old value is read for the event first: with 2 stored and 5 confirmed, the event
            // carries 2 to 5 and then 5 is stored.
            camera.firePropertyChange(CameraProperty.PhotoWhiteBalance, Integer.valueOf(camera.photoWhiteBalance), Integer.valueOf(value));
            camera.photoWhiteBalance = value;
        }
    }
}
