/*
 * Holds one Wi-Fi and one Bluetooth camera connection and picks which one callers treat as active
 * by an integer mode. connectWifi writes the address into the single shared ConnectionSettings
 * before building the Wi-Fi model from it, so getSettings reflects the last address used.
 */
package com.obnebex.v360.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.obnebex.v360.model.bluetooth.BluetoothCameraModel;
import com.obnebex.v360.model.wifi.WifiCameraModel;

public final class ConnectionManager {

    public ConnectionManager(boolean useTempConnectionSettings) {
    }

    private WifiCameraModel wifiConnection;
    private BluetoothCameraModel bluetoothConnection;
    /**
     * Created non-secure, so the base and WebSocket URLs it builds use the http and ws schemes.
     */
    private ConnectionSettings settings = new ConnectionSettings(false);
    /**
     * Zero, the default, selects the Wi-Fi connection; any other value selects Bluetooth.
     */
    private int mode;

    public final BluetoothCameraModel getBluetoothConnection() {
        return bluetoothConnection;
    }

    /**
     * Returns null when the selected transport has not been connected yet.
     */
    public final CameraModel getActiveConnection() {
        if (mode == 0) {
            return wifiConnection;
        } else {
            return bluetoothConnection;
        }
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final ConnectionSettings getSettings() {
        return settings;
    }

    public final WifiCameraModel getWifiConnection() {
        return wifiConnection;
    }

    public final void connectBluetooth(Context context, BluetoothDevice device) {
        bluetoothConnection = new BluetoothCameraModel(context, device);
    }

    public final void connectWifi(Context context, String host, String port, String httpPort) {
        settings.setHost(host);
        settings.setPort(port);
        settings.setHttpPort(httpPort);
        wifiConnection = new WifiCameraModel(context, settings);
    }

}
