/*
 * Keeps the USB mode value that was sent and applies it to the model's usbMode only after the
 * camera confirms the request.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed USB mode; an unchanged value fires nothing.
 */
final class UsbModeCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    UsbModeCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.usbMode) {
            // The event is built from the old field value first: with 0 stored and 2 confirmed it
            // carries 0 to 2, then 2 is stored.
            camera.firePropertyChange(CameraProperty.USBMode, Integer.valueOf(camera.usbMode), Integer.valueOf(value));
            camera.usbMode = value;
        }
    }
}
