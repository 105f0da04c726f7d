/*
 * Applies audio detection settings to the camera model after a successful write, firing one
 * property change per setting with the stored value as old. The trigger event fires on every
 * success, even when the value is unchanged. Level, mode, length and interval fire and are stored
 * only when they differ, so a request repeating level 5 while 5 is stored leaves that field
 * silent.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class AudioDetectionCallback extends WifiCallback {

    private WifiCameraModel   camera;

    private boolean           trigger;
    private int               level;
    private int               mode;
    private int               length;
    private int               interval;


    AudioDetectionCallback(WifiCameraModel camera, boolean trigger, int level, int mode, int length, int interval) {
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

        // Fired before the store so listeners receive the previous trigger as the old value.
        camera.firePropertyChange(CameraProperty.AudioDetectionTrigger, camera.audioDetectionTrigger, trigger);
        camera.audioDetectionTrigger = trigger;

        if (level != camera.audioDetectionLevel) {
            camera.firePropertyChange(CameraProperty.AudioDetectionLevel, camera.audioDetectionLevel, level);
            camera.audioDetectionLevel = level;
        }

        if (mode != camera.audioDetectionMode) {
            camera.firePropertyChange(CameraProperty.AudioDetectionMode, camera.audioDetectionMode, mode);
            camera.audioDetectionMode = mode;
        }

        if (length != camera.audioDetectionLength) {
            camera.firePropertyChange(CameraProperty.AudioDetectionLength, camera.audioDetectionLength, length);
            camera.audioDetectionLength = length;
        }

        if (interval != camera.audioDetectionInterval) {
            camera.firePropertyChange(CameraProperty.AudioDetectionInterval, camera.audioDetectionInterval, interval);
            camera.audioDetectionInterval = interval;
        }
    }
}
