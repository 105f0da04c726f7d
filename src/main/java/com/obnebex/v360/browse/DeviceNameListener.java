/*
 * Handles a device's answer to the name scan: it cancels the pending timeout, stops the scan,
 * stores the reported name on the device and saves it, then posts the reachable icon update to the
 * main thread.
 */
package com.obnebex.v360.browse;

import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;

final class DeviceNameListener implements ScanCallback {
    DeviceNameResolver connector;

    private DeviceNameListener(DeviceNameResolver deviceNameResolver) {
        this.connector = deviceNameResolver;
    }

    DeviceNameListener(DeviceNameResolver deviceNameResolver, byte b) {
        this(deviceNameResolver);
    }

    @Override
    public final void onDeviceFound(String ip, String mac, String name) {
        // Removing the timeout first keeps it from marking the row unreachable after this answer.
        this.connector.handler2.removeCallbacks(this.connector.timeoutRunnable);
        this.connector.stopScan();
        DeviceViewHolder deviceViewHolder = this.connector.holderRef.get();
        V360Device v360Device = this.connector.deviceRef.get();
        if (v360Device != null) {
            v360Device.setName(name);
            DeviceStore.saveDevice(this.connector.adapter.getContext(), v360Device);
        }
        // Posted even when the holder was collected; ReachableIconTask skips a null holder.
        this.connector.handler2.post(new ReachableIconTask(this, deviceViewHolder));
    }

    @Override
    public final void onTimeout() {
    }
}
