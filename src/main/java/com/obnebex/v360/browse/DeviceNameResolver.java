/*
 * Runs one name scan against a device's IP and port for a single list row. The base class needs a
 * callback before this object exists, so a placeholder is passed and then replaced by a
 * DeviceNameListener. The timeout task and the listener share the main-thread handler and the weak
 * references to device and holder.
 */
package com.obnebex.v360.browse;

import android.content.Context;
import android.os.Handler;

import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.data.network.IpScanner;

import java.lang.ref.WeakReference;

final class DeviceNameResolver extends IpScanner {
    final DeviceListAdapter adapter;
    Handler handler2;
    Runnable timeoutRunnable = new NameLookupTimeoutTask(this);
    WeakReference<V360Device> deviceRef;
    WeakReference<DeviceViewHolder> holderRef;

    public DeviceNameResolver(DeviceListAdapter deviceListAdapter, Context context, V360Device v360Device, DeviceViewHolder deviceViewHolder) {
        super(new PlaceholderScanCallback(deviceListAdapter), context, v360Device.getIP(), v360Device.getPort());
        this.adapter = deviceListAdapter;
        // The main looper makes the timeout and the icon updates run on the UI thread.
        this.handler2 = new Handler(context.getMainLooper());
        this.deviceRef = new WeakReference(v360Device);
        this.holderRef = new WeakReference(deviceViewHolder);
        setCallback(new DeviceNameListener(this, (byte) 0));
    }

    @Override
    public final void startScan() {
        // Without an answer within five seconds the device is shown as unreachable
        this.handler2.postDelayed(this.timeoutRunnable, 5000);
        super.startScan();
    }
}
