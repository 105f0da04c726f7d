/*
 * Applies motion detection settings to the camera model after a successful write, firing one
 * property change per setting with the stored value as old. The trigger fires on each success
 * whether or not it changed. Level, mode, length and interval fire and are stored only on a
 * difference: with interval 10 stored and 10 requested, no interval event fires.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class MotionDetectionCallback extends WifiCallback {

    private WifiCameraModel   camera;

    private boolean           trigger;
    private int               level;
    private int               mode;
    private int               length;
    private int               interval;


    MotionDetectionCallback(WifiCameraModel camera, boolean trigger, int level, int mode, int length, int interval) {
        this.camera   = camera;
        this.trigger  = trigger;
        this.level    = level;
        this.mode     = mode;
        this.length   = length;
        this.interval = interval;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // The event precedes the store so listeners still receive the previous trigger as the old
        // value.
        camera.firePropertyChange(CameraProperty.MotionDetectionTrigger, camera.motionDetectionTrigger, trigger);
        camera.motionDetectionTrigger = trigger;

        if (level != camera.motionDetectionLevel) {
            camera.firePropertyChange(CameraProperty.MotionDetectionLevel, camera.motionDetectionLevel, level);
            camera.motionDetectionLevel = level;
        }

        if (mode != camera.motionDetectionMode) {
            camera.firePropertyChange(CameraProperty.MotionDetectionMode, camera.motionDetectionMode, mode);
            camera.motionDetectionMode = mode;
        }

        if (length != camera.motionDetectionLength) {
            camera.firePropertyChange(CameraProperty.MotionDetectionLength, camera.motionDetectionLength, length);
            camera.motionDetectionLength = length;
        }

        if (interval != camera.motionDetectionInterval) {
            camera.firePropertyChange(CameraProperty.MotionDetectionInterval, camera.motionDetectionInterval, interval);
            camera.motionDetectionInterval = interval;
        }
    }
}
