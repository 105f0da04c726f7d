/*
 * Passes the object of each handled message to the owning WifiCameraModel's applyPushMessage, on
 * the handler's looper thread.
 */
package com.obnebex.v360.model.wifi;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    private WifiCameraModel owner;

    public MessageHandler(WifiCameraModel wifiCameraModel) {
        this.owner = wifiCameraModel;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.owner.applyPushMessage(msg.obj);
    }
}
