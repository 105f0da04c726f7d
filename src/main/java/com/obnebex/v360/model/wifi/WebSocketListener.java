package com.obnebex.v360.model.wifi;

import a.a.a.d;

import android.content.Intent;
import android.os.Message;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.WifiCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the camera's websocket to the pending callback and the event handler.
 */
final class WebSocketListener extends d {

    /** The calling callback */
    private WifiCallback     callback;

    /** The parent camera model */
    private WifiCameraModel  camera;

    /** Connection status */
    private AtomicBoolean    connected;

    /** The message handed to the callback once the socket is open */
    private JSONObject       request;


    /**
     * Constructor
     * @param camera The parent camera
     * @param callback The calling callback
     * @param request The message handed to the callback once the socket is open
     */
    WebSocketListener(WifiCameraModel camera, WifiCallback callback, JSONObject request) {
        // Starts false, so a close before any open sends no broadcast.
        connected       = new AtomicBoolean();
        this.camera   = camera;
        this.callback = callback;
        this.request  = request;
    }


    /** {@inheritDoc} */
    @Override
    public final void a(String reason) {
        // Broadcasts the connection lost intent at most once per open, and only if the socket was
        // marked open.
        WifiCameraModel.LOG.info("Websocket Closed " + reason);

        // Only throw the connection lost notification if connected
        if (connected.getAndSet(false)) {

            // Broadcast the connection lost intent
            Intent intent = new Intent();
            intent.setAction("com.obnebex.intent.action.CONNECTION_LOST");
            // Sent through the application context, so no activity has to be alive.
            V360Application.getAppContext().sendBroadcast(intent);
        }
    }


    /** {@inheritDoc} */
    @Override
    public final void a() {
        // Opening sets the auth token, marks the socket connected, and only then notifies the
        // callback.
        WifiCameraModel.LOG.info("Websocket Opened");
        // The token must be set before the callback runs, because the callback may send requests.
        camera.httpClient.setAuthToken(camera.name);

        // Fire the success callback
        connected.set(true);
        // The flag is already true here, so a close during the callback still broadcasts.
        callback.onSuccess(request);
    }


    /** {@inheritDoc} */
    @Override
    public final void b(String message) {

        // Each incoming message is parsed as JSON and posted to the camera's event handler.
        try {

            // Create the message
            Message notification = Message.obtain();
            notification.obj     = new JSONObject(message);

            // Send the event to the event handler
            camera.eventHandler.sendMessage(notification);

        } catch (JSONException e) {
            // A message that is not valid JSON is logged and dropped, and no event is posted.
            WifiCameraModel.LOG.warn("Could not parse websocket message: " + message);
        }
    }
}
