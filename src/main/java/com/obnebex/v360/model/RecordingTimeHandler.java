/*
 * Turns each handled message into a RecordingTime property change on the camera, passing arg1 as
 * both the old and the new value.
 */
package com.obnebex.v360.model;

import android.os.Handler;
import android.os.Message;

import com.obnebex.v360.data.listeners.CameraProperty;

final class RecordingTimeHandler extends Handler {

    private CameraModel camera;

    public RecordingTimeHandler(CameraModel camera) {
        this.camera = camera;
    }

    @Override
    public final void handleMessage(Message msg) {
        camera.firePropertyChange(CameraProperty.RecordingTime,
                msg.arg1,
                msg.arg1);
    }
}
