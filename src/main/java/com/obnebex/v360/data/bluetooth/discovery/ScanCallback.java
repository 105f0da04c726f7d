package com.obnebex.v360.data.bluetooth.discovery;

/**
 * DiscoveryScanner calls onTimeout on its handler's thread after it has already stopped the scan.
 */
public interface ScanCallback {
    /**
     * Callback for when a non-BLE device has been found to be nearby
     * @param id ID
     * @param ip IP
     * @param name Name
     */
    void onDeviceFound(String id, String ip, String name);

    /**
     * Callback when the scanner has reached the preset timeout
     */
    void onTimeout();
}
