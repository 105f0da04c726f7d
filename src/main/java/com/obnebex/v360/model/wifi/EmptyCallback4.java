package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

final class EmptyCallback4 extends WifiCallback {

    EmptyCallback4(WifiCameraModel camera) {
    }
}
