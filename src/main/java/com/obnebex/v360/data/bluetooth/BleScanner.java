/*
 * Wraps the platform Bluetooth adapter to run a legacy LE scan with one callback fixed at
 * construction, and tracks in an atomic flag whether a scan was started and not yet stopped.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BleScanner {
    private BluetoothAdapter bluetoothAdapter;
    private AtomicBoolean scanning;
    private BluetoothAdapter.LeScanCallback scanCallback;

    public BleScanner(Context context, BluetoothAdapter.LeScanCallback scanCallback) {
        this.scanCallback = scanCallback;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService (Context
                .BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        scanning = new AtomicBoolean(false);
    }

    public final boolean isScanning ()
    {
        return scanning.get();
    }

    public final void startScan() {
        // The flag is raised before the scan starts and lowered only after it stops, so isScanning
        // errs toward true while either call is in progress.
        scanning.set(true);
        bluetoothAdapter.startLeScan (scanCallback);
    }

    public final void stopScan() {
        bluetoothAdapter.stopLeScan (scanCallback);
        scanning.set (false);
    }
}
