package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

/**
 * Reply to the forget-remote start request; the result comes by the dasres push.
 */
final class DisassociateStartCallback extends WifiCallback {
    DisassociateStartCallback(WifiCameraModel camera) {
    }
}
