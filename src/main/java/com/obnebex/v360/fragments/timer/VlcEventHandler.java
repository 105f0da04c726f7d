/*
 * Handler that turns player messages into state changes and listener calls on its fragment, which
 * it holds weakly so that queued messages don't keep the fragment alive. A message whose what is
 * -1 carries a buffering update, which is read and passed over. Any other message holds an "event"
 * code in its data bundle. Codes 265 and 266 stop the fragment and report errors -1 and -3. Code
 * 260 refreshes the view and starts position updates before calling onPrepared. Code 12288 reports
 * -2 without stopping, and any other code is ignored.
 */
package com.obnebex.v360.fragments.timer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class VlcEventHandler
    extends Handler
{
    private WeakReference<LibVlcFragment> owner;

    public VlcEventHandler(LibVlcFragment fragment)
    {
        owner = new WeakReference<>(fragment);
    }

    @Override
    public final void handleMessage(Message message)
    {
        LibVlcFragment fragment;
        fragment = owner.get();
        if (fragment == null)
            return;
        if (message.what == -1)
        {
            // buffering update
            int i = message.arg1;
            int j = message.arg2;
            LibVlcFragment.noop();
        } else
        {
            Bundle bundle = message.getData();
            // A bundle without the "event" key reads as 0 and falls to the ignored default.
            switch (bundle.getInt("event"))
            {
            default:
                return;

            case 265: 
                // The stop state is applied before the listener hears of the error, so the
                // listener sees a stopped fragment.
                fragment.applyState(BaseMediaFragment.STATE_STOP);
                if (fragment.listener != null)
                    fragment.listener.onError(-1);
                return;

            case 266: 
                fragment.applyState(BaseMediaFragment.STATE_STOP);
                if (fragment.listener != null)
                    fragment.listener.onError(-3);
                return;

            case 260: 
                LibVlcFragment playingFragment = owner.get();
                // Playing: the stream's frames replace the loading image.
                playingFragment.mediaView.getController().invalidateBitmap();
                playingFragment.mediaView.requestRender();
                // Position updates start before onPrepared is sent.
                playingFragment.startPositionUpdates();
                if (playingFragment.listener != null)
                    playingFragment.listener.onPrepared();
                return;

            case 12288: 
                if (fragment.listener != null)
                    fragment.listener.onError(-2);
                return;
            }
        }
    }
}
