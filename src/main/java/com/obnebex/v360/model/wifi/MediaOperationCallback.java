/*
 * Reports a media operation outcome through one MediaOperation event with a null old value. The
 * new value is the media item on success and null on failure, so listeners tell the outcome apart
 * by null. Nothing is stored.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.media.MediaItem;

final class MediaOperationCallback extends WifiCallback {

    private WifiCameraModel camera;
    private MediaItem       media;


    MediaOperationCallback(WifiCameraModel camera, MediaItem media) {
        this.camera = camera;
        this.media  = media;
    }


    @Override
    public final void onFailure(String reason, int error) {
        super.onFailure(reason, error);
        camera.firePropertyChange(CameraProperty.MediaOperation, null, null);
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
        camera.firePropertyChange(CameraProperty.MediaOperation, null, media);
    }
}
