/*
 * Its onSuccess only calls the WifiCallback version, and the camera argument is discarded.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

final class FirmwareUpdateCallback extends WifiCallback {

    FirmwareUpdateCallback(WifiCameraModel camera) {
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
    }
}
