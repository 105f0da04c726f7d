/*
 * Scan callback for the session-port probe started by CameraAddDialog. It marks the session port
 * as confirmed. If the streaming probe has already succeeded, it cancels the timeout, stores a
 * remote V360Device with the dialog's host and ports, sets saved and posts a DismissRunnable to
 * the main looper.
 */
package com.obnebex.v360.dialogs;

import android.os.Handler;

import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;

final class SessionProbeCallback
    implements ScanCallback
{

    private CameraAddDialog dialog;

    SessionProbeCallback(CameraAddDialog cameraadddialog)
    {
        dialog = cameraadddialog;
    }

    @Override
    public final void onDeviceFound(String s, String s1, String s2)
    {
        dialog.sessionChecked = true;
        // Only the second of the two callbacks to succeed saves the device, because each callback
        // sets just its own flag.
        if (dialog.streamingChecked && dialog.sessionChecked)
        {
            dialog.timeoutHandler.removeCallbacks(dialog.timeoutTask);
            // The device is built from the first and third values the scanner reports.
            V360Device device = new V360Device(dialog.getContext(), s);
            device.setName(s2);
            device.setIP(dialog.ip);
            device.setPort(dialog.sessionPort);
            device.setStreamingPort(dialog.streamingPort);
            device.setRemote(true);
            DeviceStore.saveDevice(dialog.getContext(), device);
            dialog.saved = true;
            (new Handler(dialog.getContext().getMainLooper())).post(new DismissRunnable(dialog));
        }
        // This probe's scan is stopped after its first result, whether or not the device was
        // saved.
        dialog.sessionProbe.stopScan();
    }

    /**
     * Nothing happens here; the five-second limit is enforced by the dialog's posted timeout task.
     */
    @Override
    public final void onTimeout()
    {
    }
}
