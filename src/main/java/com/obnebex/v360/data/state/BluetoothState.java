package com.obnebex.v360.data.state;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obnebex.common.util.reporting.ReportLogger;

/**
 * The phone's radio state as discovery needs it: a running Bluetooth device discovery (which
 * slows LE scans down), and the Wi-Fi network the phone is on.
 */
public final class BluetoothState {

    private final WifiManager wifiManager;

    private BluetoothState(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The state as seen from the application of this context. */
    public static BluetoothState getInstance(Context context) {
        return new BluetoothState(context);
    }

    /** True if the phone is connected to the Wi-Fi network with this SSID. */
    public boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ssid != null && ssid.equals(ReportLogger.normalizeSsid(info.getSSID()));
    }

    /** Asks for a fresh Wi-Fi scan, so that the camera's network shows up. */
    public void startScan() {
        wifiManager.startScan();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isDiscovering();
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
