package com.obnebex.v360.activities.mediabrowser;

import android.os.Handler;
import android.os.Message;

/**
 * Handles playback position updates in respect to activity lifecycle.
 */
public final class PlaybackHandler extends Handler {

    private LocalVideoPlayerActivity activity;

    public PlaybackHandler(LocalVideoPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages can still be delivered after the activity finishes, so updates are dropped once
        // it is finishing or destroyed.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // arg1 carries the current playback position.
            activity.setPosition(msg.arg1);
        }
    }
}
