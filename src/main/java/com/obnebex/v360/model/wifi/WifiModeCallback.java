/*
 * Keeps the Wi-Fi mode value that was sent and, on the camera's confirmation, updates the model's
 * wifiInfoType with a WifiConf event when it differs.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Stores the confirmed Wi-Fi mode; in access point mode (1) the shown SSID is the access point's.
 */
final class WifiModeCallback extends WifiCallback {
    private final WifiCameraModel camera;
    private final int value;

    WifiModeCallback(WifiCameraModel camera, int value) {
        this.camera = camera;
        this.value = value;
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        if (value != camera.wifiInfoType) {
            camera.firePropertyChange(CameraProperty.WifiConf, Integer.valueOf(camera.wifiInfoType), Integer.valueOf(value));
            camera.wifiInfoType = value;
        }
        // This check runs even when the mode did not change, so confirming mode 1 again with 1
        // already stored fires nothing but still copies accessPointSsid into wifiInfoSsid.
        if (camera.wifiInfoType == 1) {
            camera.wifiInfoSsid = camera.accessPointSsid;
        }
    }
}
