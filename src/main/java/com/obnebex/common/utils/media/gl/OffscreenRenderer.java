package com.obnebex.common.utils.media.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a GLSurfaceView.Renderer into an OpenGL ES 2.0 pbuffer of a fixed size on the calling
 * thread, and reads each drawn frame back as a bitmap.
 */
public final class OffscreenRenderer {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int width;
    private final int height;
    private final GL10 gl;
    private final EGLConfig config;
    private GLSurfaceView.Renderer renderer;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        config = configs[0];
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        egl.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) context.getGL();
    }

    /** Sets the renderer and tells it at once that the surface exists, with its size. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(gl, config);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /** Draws one frame and returns it, top row first. */
    public Bitmap capture() {
        renderer.onDrawFrame(gl);
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = new int[width * height];
        buffer.asIntBuffer().get(rgba);
        int[] argb = new int[width * height];
        // GL rows start at the bottom; bytes are R, G, B, A in memory.
        for (int y = 0; y < height; y++) {
            int source = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int p = rgba[source + x];
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    argb[y * width + x] = (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
                } else {
                    argb[y * width + x] = (p >>> 8) | (p << 24);
                }
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
