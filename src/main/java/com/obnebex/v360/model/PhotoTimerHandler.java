package com.obnebex.v360.model;

import android.os.Handler;
import android.os.Message;

import com.obnebex.v360.data.listeners.CameraProperty;

/**
 * Updates the GUI when the photo timer countdown progresses.
 */
final class PhotoTimerHandler extends Handler {

    private CameraModel camera;

    public PhotoTimerHandler(CameraModel camera) {
        this.camera = camera;
    }

    /**
     * A message with arg2 == 1 marks the end of the countdown; any other message carries the
     * remaining time in arg1.
     */
    @Override
    public final void handleMessage(Message msg) {
        // Fire only a finished change event if the timer ran out
        if (msg.arg2 == 1) {
            // Cleared before firing, so listeners handling PhotoTimerFinished already see the
            // timer inactive.
            camera.photoTimerActive = false;
            camera.firePropertyChange(CameraProperty.PhotoTimerFinished, true, true);
        } else {
            camera.firePropertyChange(CameraProperty.PhotoTimerTime,
                    msg.arg1,
                    msg.arg1);
        }
    }
}
