/*
 * Receives stream and view events; every method is an empty default except onError, which turns
 * three error codes into toasts.
 */
package com.obnebex.v360.browse;

import android.graphics.SurfaceTexture;

import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.views.video.TextureReadyListener;
import com.obnebex.v360.views.video.ViewTouchListener;

public class StreamCallbacks implements TextureReadyListener, ViewTouchListener {
    public static int lastError = -5;

    @Override
    public void onTextureReady(SurfaceTexture texture) {
    }

    public void onError(int i) {
        // Code -3 shows an error toast, -2 and -1 show plain messages, and any other code, such as
        // -4, shows nothing.
        if (i == -3) {
            ToastHelper.showError(R.string.notification_stream_error);
        } else if (i == -2) {
            ToastHelper.showMessage(R.string.notification_stream_error_acceleration);
        } else if (i == -1) {
            ToastHelper.showMessage(R.string.notification_stream_error_drop);
        }
    }

    public void onPrepared() {
    }

    public void onStart() {
    }

    public void onPositionChanged(int i) {
    }

    public void onStop() {
    }

    @Override
    public void onOffsetChanged(float f) {
    }

    @Override
    public void onTap() {
    }
}
