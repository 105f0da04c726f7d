/*
 * After a successful write, fires PhotoEffect and stores the effect only when it differs from
 * photoEffect; requesting the effect already stored fires nothing and leaves the model untouched.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class PhotoEffectCallback extends WifiCallback {

    private WifiCameraModel   camera;
    private int               effect;


    PhotoEffectCallback(WifiCameraModel camera, int effect) {
        this.camera = camera;
        this.effect = effect;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        if (effect != camera.photoEffect) {
            camera.firePropertyChange(CameraProperty.PhotoEffect, camera.photoEffect, effect);
            camera.photoEffect = effect;
        }
    }
}
