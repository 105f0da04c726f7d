/*
 * Wraps a caller's callback around a login request and clears the logging-in flag on both
 * outcomes. A failure is forwarded first, then the flag clears. On success the flag clears first,
 * the reply's token goes into camera.name and the reply goes to connectHttpClient. A missing token
 * skips that call and reports failure 406 instead.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.data.listeners.WifiCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginCallback extends WifiCallback {

    private WifiCameraModel   camera;
    private WifiCallback      callback;


    LoginCallback(WifiCameraModel camera, WifiCallback callback) {
        this.camera   = camera;
        this.callback = callback;
    }


    @Override
    public final void onFailure(String reason, int error) {
        callback.onFailure(reason, error);
        WifiCameraModel.setLoggingIn(camera, false);
    }


    @Override
    public final void onSuccess(Object result) {
        WifiCameraModel.setLoggingIn(camera, false);

        try {

            // Store the auth token then hand the login response on
            camera.name = ((JSONObject)result).getString("token");
            camera.connectHttpClient(callback, (JSONObject)result);

        } catch (JSONException e) {
            callback.onFailure("login", 406);
        }
    }
}
