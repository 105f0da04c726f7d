package com.obnebex.common.utils.media.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a GLSurfaceView.Renderer into an OpenGL ES 2.0 pbuffer of a fixed size on the calling
 * thread, and reads each drawn frame back as a bitmap. The renderer's GL10 argument hands each call
 * on to the GLES20 function of the same name; calls that only OpenGL ES 1 has do nothing.
 */
public final class OffscreenRenderer {

    private final int width;
    private final int height;
    private final GL10 gl;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private GLSurfaceView.Renderer renderer;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        Method es2;
                        try {
                            es2 = GLES20.class.getMethod(method.getName(), method.getParameterTypes());
                        } catch (NoSuchMethodException e) {
                            return method.getReturnType() == int.class ? Integer.valueOf(0)
                                    : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                        try {
                            return es2.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    /** Sets the renderer and tells it at once that the surface exists, with its size. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(gl, null);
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
        boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
        // GL rows start at the bottom; the bytes are R, G, B, A in memory.
        for (int y = 0; y < height; y++) {
            int source = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int p = rgba[source + x];
                argb[y * width + x] = little
                        ? (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF)
                        : (p >>> 8) | (p << 24);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Releases the pbuffer surface and context; call on the same thread once rendering is done. */
    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }
}
