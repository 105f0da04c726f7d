package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reply to the power-off request; the camera reports the new power state by the powsta push.
 */
final class PowerStatusCallback extends WifiCallback {
    PowerStatusCallback(WifiCameraModel camera) {
    }
}
