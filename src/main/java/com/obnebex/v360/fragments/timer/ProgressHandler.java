/*
 * Handler that passes each message's arg1 to the owning fragment's listener as a position. It
 * holds the fragment weakly and drops the message once the fragment is gone or has no listener.
 */
package com.obnebex.v360.fragments.timer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProgressHandler
    extends Handler
{
    private WeakReference<LibVlcFragment> owner;

    public ProgressHandler(LibVlcFragment fragment)
    {
        owner = new WeakReference<>(fragment);
    }

    @Override
    public final void handleMessage(Message message) {
        LibVlcFragment fragment = owner.get();
        if (fragment != null && fragment.listener != null)
            fragment.listener.onPositionChanged(message.arg1);
    }
}
