/*
 * Reconnects over Bluetooth when the saved device shows up again during a scan. Each found device
 * is handled on the activity's UI thread, and only a device that passes isApq() and whose ID
 * equals the saved device ID goes further. The listener shares the activity's scanner and its
 * connecting flag. A match stops the scan, the flag allows one attempt at a time, and a failed
 * attempt clears the flag and restarts the scan.
 */
package com.obnebex.v360.activities.connection;

import android.content.Context;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.bluetooth.discovery.BleDeviceCallback;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.data.listeners.WifiCallback;

final class ConnectionLostDeviceListener extends BleDeviceCallback
{
    /**
     * Activity whose scanner, connecting flag and onConnected() this listener drives; all access
     * goes through the UI thread via runOnUiThread.
     */
    final ConnectionLostActivity activity;

    public ConnectionLostDeviceListener(ConnectionLostActivity activity, Context context)
    {
        super(context);

        this.activity = activity;
    }

    @Override
    public void onDeviceFound(final V360Device device)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (device.isApq())
                {
                    if (device.getID().equals(V360Application.getModel().getSettings().getDeviceId()))
                    {
                        // The scan stops on any match, even when an attempt is already running and
                        // nothing new is started.
                        activity.scanner.stopScan();

                        // getAndSet checks and claims the flag in one atomic step, so two matches
                        // in quick succession start only one attempt.
                        if (!activity.connecting.getAndSet(true))
                        {
                            V360Application.getModel().connectBluetooth(activity.getApplicationContext(), device.getBluetoothDevice());
                            V360Application.getModel().setMode(1);

                            final DeviceManager deviceManager = DeviceManager.getInstance();

                            // The listener is set before startBluetooth() is called, so it is
                            // already registered for anything that call reports.
                            deviceManager.setDiscoveryListener(new WifiCallback()
                            {
                                @Override
                                public void onFailure(String error, int code)
                                {
                                    deviceManager.stopWifi();
                                    activity.connecting.set(false);
                                    activity.scanner.startScan();
                                }

                                @Override
                                public void onSuccess(Object result)
                                {
                                    // The result must be a Boolean: another type throws
                                    // ClassCastException and null throws on unboxing. A false
                                    // result takes the same reset path as onFailure.
                                    if ((Boolean) result)
                                    {
                                        // Clearing the listener keeps this callback from handling
                                        // later reports once the connection is made.
                                        deviceManager.setDiscoveryListener(null);
                                        activity.onConnected();
                                    }
                                    else
                                    {
                                        deviceManager.stopWifi();
                                        activity.connecting.set(false);
                                        activity.scanner.startScan();
                                    }
                                }
                            });

                            deviceManager.startBluetooth();
                        }
                    }
                }
            }
        });
    }
}
