/*
 * Ties a FrameRenderer to a SurfaceTexture so video written into getSurface() lands on the
 * renderer's external texture. The SurfaceTexture calls onFrameAvailable when a frame arrives;
 * updateFrame waits for that signal and latches the frame, renderFrame sets the angle and reports
 * progress, and draw paints it. The lock and frameAvailable flag pass one frame at a time between
 * those threads, and the constructor issues GL calls, so it needs a current GL context.
 */
package com.obnebex.v360.data.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.obnebex.common.util.graphics.gl.GlProgram;
import com.obnebex.v360.model.dolly.DollyShotModel;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Renders each frame of the dolly-shot and reports progress to the listener.
 */
public final class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener {

    private FrameRenderer frameRenderer;
    private Context context;
    private RenderListener listener;

    private String outputName;
    private int totalFrames;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private Object lock = new Object();

    private boolean frameAvailable;

    public VideoRenderer(Context context, String outputName, int totalFrames, boolean tilt,
                         int width, int height, boolean upsideDown) {
        this.outputName = outputName;
        this.totalFrames = totalFrames;
        this.context = context;
        // The flag is inverted here: tilt true gives FrameRenderer a blend factor of 0 with a 4:3
        // projection, and tilt false gives 1 with 16:9.
        this.frameRenderer = new FrameRenderer(this.context, !tilt);
        // init() must come first: setDimensions uses its mesh and buffers, and the SurfaceTexture
        // below needs its texture id.
        this.frameRenderer.init();
        if (tilt) {
            this.frameRenderer.setDimensions(4, 3);
        } else {
            this.frameRenderer.setDimensions(16, 9);
        }
        this.frameRenderer.configure(width, height, upsideDown);
        this.surfaceTexture = new SurfaceTexture(this.frameRenderer.getTextureId());
        this.surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(surfaceTexture);
    }

    public final void updateFrame() {
        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    // This is a single wait of up to one second; if the flag is still clear
                    // afterwards, even after an early wakeup, the render fails with a
                    // RuntimeException.
                    lock.wait(1000);
                    if (!frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared before updateTexImage so the next onFrameAvailable is accepted rather than
            // treated as a dropped frame.
            frameAvailable = false;
        }
        GlProgram.checkGlError("before updateTexImage");
        surfaceTexture.updateTexImage();
    }

    public final void draw() {
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        frameRenderer.draw();
    }

    public final Surface getSurface() {
        return surface;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // A second signal before updateFrame has consumed the first would lose a frame, so it
            // throws instead.
            if (frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }

    public final void release() {
        // After release, frameRenderer is null, so draw and renderFrame then fail with
        // NullPointerException.
        surface.release();
        surfaceTexture.release();
        display = null;
        eglContext = null;
        eglSurface = null;
        egl = null;
        frameRenderer = null;
        surface = null;
        surfaceTexture = null;
    }

    public final void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public final void renderFrame(DollyShotModel clip, int frameNo) {
        // This only sets the angle, which setAngle divides by 360, and reports progress; painting
        // is left to draw().
        this.frameRenderer.setAngle(clip.getAngleAt(frameNo));
        if (listener != null) {
            listener.onProgress(outputName, frameNo, totalFrames);
        }
    }

}
