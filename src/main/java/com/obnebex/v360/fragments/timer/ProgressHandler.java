package com.obnebex.v360.fragments.timer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Forwards arg1 of each message to the listener's onProgress, holding the fragment only weakly.
 */
final class ProgressHandler
    extends Handler
{
    private WeakReference<LibVlcFragment> owner;

    public ProgressHandler(LibVlcFragment paramLibVlcFragment)
    {
        owner = new WeakReference<>(paramLibVlcFragment);
    }

    @Override
    public final void handleMessage(Message message) {
        LibVlcFragment libvlcfragment = owner.get();
        // With no listener set, the progress value is dropped.
        if (libvlcfragment != null && libvlcfragment.listener != null)
            libvlcfragment.listener.onPositionChanged(message.arg1);
    }
}
