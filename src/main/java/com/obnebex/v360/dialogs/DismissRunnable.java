/*
 * Posted to the main looper after a device is saved; it stops both probes, then closes the dialog.
 */
package com.obnebex.v360.dialogs;

final class DismissRunnable
    implements Runnable
{

    private CameraAddDialog dialog;

    DismissRunnable(CameraAddDialog cameraadddialog)
    {
        dialog = cameraadddialog;
    }

    @Override
    public final void run()
    {
        dialog.resetState();
        dialog.dismiss();
    }
}
