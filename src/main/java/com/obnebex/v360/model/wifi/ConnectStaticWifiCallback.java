package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reply to the station Wi-Fi connect request; the camera reports the result by the wifchg push.
 */
final class ConnectStaticWifiCallback extends WifiCallback {
    ConnectStaticWifiCallback(WifiCameraModel camera) {
    }
}
