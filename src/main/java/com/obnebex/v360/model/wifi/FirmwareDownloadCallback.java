package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reply to the firmware download request; progress comes by the ftdown push.
 */
final class FirmwareDownloadCallback extends WifiCallback {
    FirmwareDownloadCallback(WifiCameraModel camera) {
    }
}
