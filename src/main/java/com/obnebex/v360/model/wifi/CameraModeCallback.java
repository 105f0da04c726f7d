/*
 * Tracks a capture mode change. On failure the stored mode is kept and a CameraMode event fires
 * from the requested mode back to currentMode, so listeners can revert. On success currentMode
 * becomes the requested mode and the burst and timelapse flags follow it: PhotoBurst enables only
 * burst, VideoTimelapse enables only timelapse, and every other mode disables both.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.CaptureMode;

final class CameraModeCallback extends WifiCallback {

    private WifiCameraModel camera;
    private CaptureMode     mode;


    CameraModeCallback(WifiCameraModel camera, CaptureMode mode) {
        this.camera = camera;
        this.mode   = mode;
    }


    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.firePropertyChange(CameraProperty.CameraMode, mode, camera.currentMode);
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        camera.currentMode = mode;

        if (camera.currentMode == CaptureMode.PhotoBurst) {
            WifiCameraModel.setPhotoBurstEnabled(camera, true);
            WifiCameraModel.setTimelapseEnabled(camera, false);
        } else if (camera.currentMode == CaptureMode.VideoTimelapse) {
            WifiCameraModel.setPhotoBurstEnabled(camera, false);
            WifiCameraModel.setTimelapseEnabled(camera, true);
        } else {
            WifiCameraModel.setPhotoBurstEnabled(camera, false);
            WifiCameraModel.setTimelapseEnabled(camera, false);
        }
    }
}
