/*
 * Runs five seconds after OK is pressed unless both probes succeed first. It stops both scans,
 * re-enables OK and marks each port field whose probe never reported a device.
 */
package com.obnebex.v360.dialogs;

import com.obnebex.v360.R;

final class TimeoutRunnable
    implements Runnable
{
    
    private CameraAddDialog dialog;
    
    TimeoutRunnable(CameraAddDialog cameraadddialog)
    {
        dialog = cameraadddialog;
    }

    @Override
    public final void run()
    {
        dialog.resetState();
        if (!dialog.streamingChecked)
            dialog.streamingPortInput.setError(dialog.getContext().getString(R.string.dialog_camlist_add_port_error));
        if (!dialog.sessionChecked)
            dialog.sessionPortInput.setError(dialog.getContext().getString(R.string.dialog_camlist_add_port_error));
    }
}
