/*
 * Invalidates the weakly referenced button for each message, on the Looper of the thread that
 * created the handler, and does nothing once the button has been collected.
 */
package com.obnebex.v360.views;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RedrawHandler extends Handler {

    private WeakReference<ProgressWheelToggleButton> buttonRef;

    public RedrawHandler(final ProgressWheelToggleButton button,
            final ProgressWheelToggleButton handler) {
        buttonRef = new WeakReference<ProgressWheelToggleButton>(handler);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final ProgressWheelToggleButton button = buttonRef.get();
        if (button != null) {
            button.invalidate();
        }
    }
}
