/*
 * Stand-in for the old libVLC (VLC for Android 1.x) event dispatcher, which no registry serves.
 * Player events go to every added Handler as a message whose data holds the code under "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class EventHandler {
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int HardwareAccelerationError = 0x3000;

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> handlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event) {
        for (Handler handler : handlers) {
            Message message = Message.obtain(handler);
            Bundle data = new Bundle();
            data.putInt("event", event);
            message.setData(data);
            message.sendToTarget();
        }
    }
}
