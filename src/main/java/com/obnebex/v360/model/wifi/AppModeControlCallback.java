/*
 * Relies wholly on WifiCallback and keeps no reference to the given camera.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

final class AppModeControlCallback extends WifiCallback {

    AppModeControlCallback(WifiCameraModel camera) {
    }
}
