/*
 * Draw callbacks for the offscreen surface used by ShotglassGifJob. Each callback forwards to the
 * service's shared view controller, reached through the job's service field. The surface-created
 * step sets up the controller's graphics and limits its bitmap size to the GL maximum texture
 * size.
 */
package com.obnebex.v360.services;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class ShotglassGifRenderer implements GLSurfaceView.Renderer {
    private ShotglassGifJob outer;

    ShotglassGifRenderer(ShotglassGifJob outer) {
        this.outer = outer;
    }

    @Override
    public final void onDrawFrame(GL10 unused) {
        // Each draw recomputes the frame at time 0, so the picture depends only on the bitmap and
        // tilt that the job set.
        this.outer.service.renderer.updateFrame(0L);
        this.outer.service.renderer.draw();
    }

    @Override
    public final void onSurfaceChanged(GL10 unused, int width, int height) {
        this.outer.service.renderer.setScreenSize(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
        unused.glHint(3152, 4353);
        unused.glShadeModel(7425);
        this.outer.service.renderer.initGraphics();
        int[] maxTextureSize = new int[1];
        // A one-element array receives the GL maximum texture size, which is then passed to
        // setMaxBitmapSize.
        unused.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        this.outer.service.renderer.setMaxBitmapSize(maxTextureSize[0]);
    }
}
