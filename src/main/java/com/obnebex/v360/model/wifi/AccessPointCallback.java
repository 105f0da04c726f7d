/*
 * Updates the camera model's access point settings once a write succeeds. For each of SSID,
 * password, security and channel it fires a property change with the stored value as old and the
 * requested value as new, then stores the requested value. Failures use WifiCallback's own
 * handling.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

final class AccessPointCallback extends WifiCallback {

    private WifiCameraModel   camera;

    private String            ssid;
    private String            password;
    private int               security;
    private int               channel;


    AccessPointCallback(WifiCameraModel camera, String ssid, String password, int security, int channel) {
        this.camera   = camera;
        this.ssid     = ssid;
        this.password = password;
        this.security = security;
        this.channel  = channel;
    }


    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);

        // Fire a change event for each access point setting that differs
        if (ssid != camera.accessPointSsid) {
            camera.firePropertyChange(CameraProperty.AccessPointSSID, camera.accessPointSsid, ssid);
        }

        // Stored whether or not an event fired, so the next callback compares against this value;
        // each store comes after its event so listeners still receive the previous value as old.
        camera.accessPointSsid = ssid;

        if (password != camera.accessPointPassword) {
            camera.firePropertyChange(CameraProperty.AccessPointPassword, camera.accessPointPassword, password);
        }

        camera.accessPointPassword = password;

        if (security != camera.accessPointSecurity) {
            camera.firePropertyChange(CameraProperty.AccessPointSecurity, camera.accessPointSecurity, security);
        }

        camera.accessPointSecurity = security;

        if (channel != camera.accessPointChannel) {
            camera.firePropertyChange(CameraProperty.AccessPointChannel, camera.accessPointChannel, channel);
        }

        camera.accessPointChannel = channel;
    }
}
