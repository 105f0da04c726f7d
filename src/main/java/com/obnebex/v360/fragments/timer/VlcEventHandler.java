package com.obnebex.v360.fragments.timer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Routes player event messages to the fragment's state and listener. The fragment is held only
 * weakly, so a queued message does not keep it alive.
 */
final class VlcEventHandler
    extends Handler
{
    private WeakReference<LibVlcFragment> owner;

    public VlcEventHandler(LibVlcFragment paramLibVlcFragment)
    {
        owner = new WeakReference<>(paramLibVlcFragment);
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        LibVlcFragment libvlcfragment;
        libvlcfragment = owner.get();
        if (libvlcfragment == null)
            return;
        // Messages with what == -1 carry two ints in arg1 and arg2 and are not routed by the
        // "event" key.
        if (paramMessage.what == -1)
        {
            // buffering update
            int i = paramMessage.arg1;
            int j = paramMessage.arg2;
            LibVlcFragment.noop();
        } else
        {
            Bundle bundle = paramMessage.getData();
            // Unlisted event codes are dropped. 265 and 266 both apply state 2 but report
            // different stop codes (-1 and -3); 12288 reports -2 without changing state.
            switch (bundle.getInt("event"))
            {
            default:
                return;

            case 265: 
                libvlcfragment.applyState(2);
                // The listener is optional; with none set, only the state change happens.
                if (libvlcfragment.listener != null)
                    libvlcfragment.listener.onError(-1);
                return;

            case 266: 
                libvlcfragment.applyState(2);
                if (libvlcfragment.listener != null)
                    libvlcfragment.listener.onError(-3);
                return;

            case 260: 
                LibVlcFragment owner1 = owner.get();
                // Playing: the stream's frames replace the loading image.
                owner1.mediaView.getController().invalidateBitmap();
                owner1.mediaView.requestRender();
                owner1.startPositionUpdates();
                if (owner1.listener != null)
                    owner1.listener.onPrepared();
                return;

            case 12288: 
                if (libvlcfragment.listener != null)
                    libvlcfragment.listener.onError(-2);
                return;
            }
        }
    }
}
