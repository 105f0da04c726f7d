/*
 * Renders video frames from a SurfaceTexture on the GL thread and passes sizes and timing to the
 * view's controller. onSurfaceCreated sets up graphics, creates a SurfaceTexture on the
 * controller's video texture and hands it to every registered listener. The producer thread then
 * flags new frames in onFrameAvailable. Under the same lock, onDrawFrame latches the newest frame
 * and its transform before updating and drawing the controller. Surface size changes set the
 * viewport, and the media player's size callback passes the video dimensions on.
 */
package com.obnebex.v360.views.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class MediaRenderer implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnVideoSizeChangedListener,
        GLSurfaceView.Renderer {

    private SurfaceTexture surfaceTexture;
    private GL10 gl;
    private int viewWidth;
    private int viewHeight;
    private long lastFrameTime;
    private MediaView view;
    private boolean frameAvailable;
    /**
     * Reused on every latched frame to receive the SurfaceTexture's texture transform.
     */
    private float[] transformMatrix;

    private Set<TextureReadyListener> listeners;
    /**
     * The one listener that setCallbacks may swap; it is also held in listeners.
     */
    private TextureReadyListener callbacks;

    public MediaRenderer(MediaView view) {
        this.view = view;
        transformMatrix = new float[16];
        listeners = new HashSet<>();
    }

    public final void addListener(TextureReadyListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the callbacks set before (a screen installs new ones on every resume); listeners
     * added with addListener stay.
     */
    public final void setCallbacks(TextureReadyListener callbacks) {
        // Done under the listeners lock, so the snapshot taken in onSurfaceCreated sees either the
        // old callbacks or the new ones, never both or neither.
        synchronized (listeners) {
            listeners.remove(this.callbacks);
            this.callbacks = callbacks;
            if (callbacks != null) {
                listeners.add(callbacks);
            }
        }
    }

    public final SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // The first frame gets a delta of 0 because lastFrameTime is set to now.
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
        }

        // Update the frame.
        synchronized(this){
            // onFrameAvailable runs on another thread, so the flag is read and cleared under the
            // same lock. Several frames arriving between draws are latched once, since
            // updateTexImage takes the most recent image.
            if(frameAvailable){
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                view.controller.setTransformMatrix(transformMatrix);
                frameAvailable=false;
            }
        }

        long now = System.currentTimeMillis();
        long delta = now - lastFrameTime;
        view.controller.updateFrame(delta);
        view.controller.draw();
        lastFrameTime = now;
    }

    @Override
    public final synchronized void onFrameAvailable(SurfaceTexture surface) {
        frameAvailable = true;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        view.controller.setScreenSize(width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        view.controller.initGraphics();

        int[] maxTextureSize = new int[1];
        gl.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        view.controller.setMaxBitmapSize(maxTextureSize[0]);

        // A new SurfaceTexture is bound to the controller's texture id on every surface creation.
        // The old one is released only after listeners have received the new one.
        SurfaceTexture previousTexture = surfaceTexture;
        surfaceTexture = new SurfaceTexture(view.controller.getVideoTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);

        synchronized(this) {
            frameAvailable = false;
        }

        Set<TextureReadyListener> current;
        synchronized (listeners) {
            // Listeners are called on a copy, outside the lock, so a listener may call
            // setCallbacks without altering the set being iterated.
            current = new HashSet<>(listeners);
        }
        for (TextureReadyListener listener : current) {
            listener.onTextureReady(surfaceTexture);
        }

        if (previousTexture != null) {
            previousTexture.release();
        }
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        view.controller.setVideoSize(width, height);
    }
}
