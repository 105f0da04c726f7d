/*
 * A callback that ignores every event; DeviceNameResolver passes it to its base class and then
 * replaces it.
 */
package com.obnebex.v360.browse;

import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;

class PlaceholderScanCallback implements ScanCallback {
    PlaceholderScanCallback(DeviceListAdapter deviceListAdapter) {
    }

    @Override
    public void onDeviceFound(String ip, String mac, String name) {
    }

    @Override
    public void onTimeout() {
    }
}
