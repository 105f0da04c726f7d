/*
 * Callback receiving each new SurfaceTexture that MediaRenderer creates on surface creation.
 */
package com.obnebex.v360.views.video;

import android.graphics.SurfaceTexture;

public interface TextureReadyListener {
    void onTextureReady(SurfaceTexture surfaceTexture);
}
