/*
 * Compiles the two shader sources, attaches them to a new program, lets the subclass bind
 * attribute indices, then links, throwing a RuntimeException at the first GL error or failed
 * compile or link. After construction the handle is used for drawing and uniform lookups.
 */
package com.obnebex.common.util.graphics.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An OpenGL ES 2.0 program built from a vertex and a fragment shader in res/raw. Subclasses bind
 * their attribute locations in {@link #bindAttributes()}, which runs before the program is linked.
 * Needs a current GL context.
 */
public abstract class GlProgram {

    private static final String TAG = "GlProgram";

    /**
     * Assigned before bindAttributes runs, so bindAttribLocation can use it from there.
     */
    private final int handle;

    public GlProgram(int vertexRawRes, int fragmentRawRes, Context context) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, readRaw(context, vertexRawRes));
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, readRaw(context, fragmentRawRes));
        handle = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(handle, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(handle, fragmentShader);
        checkGlError("glAttachShader");
        // Attribute bindings only take effect at link time, so this must come before
        // glLinkProgram. It runs from this constructor, before the subclass's own field
        // initializers.
        bindAttributes();
        GLES20.glLinkProgram(handle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String info = GLES20.glGetProgramInfoLog(handle);
            // The program is deleted before throwing, so a failed link leaves no program object
            // behind.
            GLES20.glDeleteProgram(handle);
            throw new RuntimeException("Could not link program: " + info);
        }
    }

    public abstract void bindAttributes();

    protected final void bindAttribLocation(int index, String name) {
        GLES20.glBindAttribLocation(handle, index, name);
        checkGlError("glBindAttribLocation " + name);
    }

    public final int getHandle() {
        return handle;
    }

    public final int getUniformLocation(String name) {
        // GL returns -1 for a name that is not an active uniform, without setting an error, so
        // callers get -1 rather than an exception.
        int location = GLES20.glGetUniformLocation(handle, name);
        checkGlError("glGetUniformLocation " + name);
        return location;
    }

    public static void checkGlError(String op) {
        // glGetError reports one error flag per call; an error left by any earlier GL call also
        // fails this check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Zero is GL_FALSE; the info log is read before the shader is deleted.
        if (compiled[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + info);
        }
        return shader;
    }

    private static String readRaw(Context context, int rawRes) {
        InputStream in = context.getResources().openRawResource(rawRes);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 only after the whole resource is read.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Could not read shader " + rawRes, e);
        } finally {
            try {
                // A close failure is ignored, since the source is already read or an exception is
                // already on its way.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
