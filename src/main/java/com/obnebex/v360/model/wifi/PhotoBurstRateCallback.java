/*
 * After a successful write, fires PhotoBurstRate and stores the rate only when it differs from the
 * stored one; with photoBurstRate 3 and a request of 3, nothing fires and nothing changes.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class PhotoBurstRateCallback extends WifiCallback {

    private WifiCameraModel   camera;
    private int               rate;


    PhotoBurstRateCallback(WifiCameraModel camera, int rate) {
        this.camera = camera;
        this.rate   = rate;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        if (rate != camera.photoBurstRate) {
            camera.firePropertyChange(CameraProperty.PhotoBurstRate, camera.photoBurstRate, rate);
            camera.photoBurstRate = rate;
        }
    }
}
