/*
 * Adds nothing to WifiCallback; the camera argument is neither used nor stored.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

final class DisassociateCheckCallback extends WifiCallback {

    DisassociateCheckCallback(WifiCameraModel camera) {
    }
}
