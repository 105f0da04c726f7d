/*
 * Lazily created singleton that holds the application's current camera model, fetched from
 * V360Application, and at most one BluetoothDaughterBoard connection, routing commands and
 * listeners to whichever exists. The model is re-read by refreshModel at construction and before
 * connectWifi, startBluetooth and stopWifi; the connection exists only after createConnection and
 * is dropped by releaseAll. Listeners may be set before or after their targets; setters pass them
 * on at once only when the target is present.
 */
package com.obnebex.v360.data.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.bluetooth.BluetoothCameraModel;
import com.obnebex.v360.model.bluetooth.BluetoothDaughterBoard;

public final class DeviceManager {

    private static DeviceManager instance = null;

    private BluetoothCameraModel bluetoothModel;
    private WifiCallback wifiListener;
    private WifiCallback discoveryListener;
    private WifiCallback connectionListener;
    private BluetoothDaughterBoard bluetoothConnection;
    private WifiCallback statusListener;

    private DeviceManager() {
        refreshModel();
    }

    public static DeviceManager getInstance() {
        // The first call creates the instance; every later call returns that same object, even
        // after releaseAll, which only clears its fields.
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public final void sendMessage(String message) {
        // The message is dropped without notice when either the connection or the status listener
        // is missing.
        if (bluetoothConnection != null && statusListener != null) {
            bluetoothConnection.sendMessage(message, statusListener);
        }
    }

    public final void connectWifi() {
        refreshModel();
        // Refreshing first makes the command go to the model the application currently holds,
        // sending the PIN from its settings.
        bluetoothModel.sendCommand(V360Application.getModel().getSettings().getPin(), wifiListener);
    }

    public final void startBluetooth() {
        refreshModel();
        bluetoothModel.registerListener(discoveryListener);
    }

    public final void stopBluetoothDiscovery() {
        if (bluetoothConnection != null) {
            // Hands the stored connection listener, possibly null, to the connection through
            // attachCallback.
            bluetoothConnection.attachCallback(connectionListener);
        }
    }

    public final void stopWifi() {
        refreshModel();
        if (bluetoothModel != null) {
            bluetoothModel.disconnect();
        }
    }

    public final void stopBluetooth() {
        if (bluetoothConnection != null) {
            bluetoothConnection.disconnect();
        }
    }

    public final void disconnectWifi() {
        if (bluetoothModel != null) {
            bluetoothModel.logout();
        }
    }

    public final void stopBluetoothConnection() {
        if (bluetoothConnection != null) {
            bluetoothConnection.sendPowerButton();
        }
    }

    /**
     * Both targets are disconnected before being nulled; afterwards the model is fetched again by
     * the refreshing methods, while the connection stays null until createConnection.
     */
    public final void releaseAll() {
        if (bluetoothModel != null) {
            bluetoothModel.disconnect();
            bluetoothModel = null;
        }
        if (bluetoothConnection != null) {
            bluetoothConnection.disconnect();
            bluetoothConnection = null;
        }
    }

    private void refreshModel() {
        this.bluetoothModel = V360Application.getModel().getBluetoothConnection();
    }

    public final void createConnection(Context context, BluetoothDevice device) {
        // Any earlier connection object is replaced here and the new one gets no listener;
        // setConnectionListener or stopBluetoothDiscovery hands one over.
        this.bluetoothConnection = new BluetoothDaughterBoard(context, device);
    }

    public final void setStatusListener(WifiCallback statusListener) {
        this.statusListener = statusListener;
    }

    public final void setWifiListener(WifiCallback wifiListener) {
        this.wifiListener = wifiListener;
    }

    public final void setDiscoveryListener(WifiCallback discoveryListener) {
        this.discoveryListener = discoveryListener;
        if (bluetoothModel != null) {
            bluetoothModel.setListener(this.discoveryListener);
        }
    }

    public final void setConnectionListener(WifiCallback connectionListener) {
        this.connectionListener = connectionListener;
        if (bluetoothConnection != null) {
            bluetoothConnection.setCallback(this.connectionListener);
        }
    }
}
