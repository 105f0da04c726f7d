package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reply to the firmware check request; the result comes by the ftchek push.
 */
final class FirmwareCheckCallback extends WifiCallback {
    FirmwareCheckCallback(WifiCameraModel camera) {
    }
}
