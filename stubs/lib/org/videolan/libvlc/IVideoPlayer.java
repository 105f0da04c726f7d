/*
 * Stand-in for the old libVLC (VLC for Android 1.x) video output callback, which no registry
 * serves. The player calls it back about the surface it renders into.
 */
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {
    void setSurfaceLayout(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
