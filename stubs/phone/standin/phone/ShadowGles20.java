/*
 * Stand-in for the phone's GPU (a device part), for the tests and the start: GL calls draw nothing
 * (Robolectric's GLES20), and this shadow answers the GPU's checks, so shaders compile and link, and
 * its limits, a phone GPU's texture size.
 */
package standin.phone;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public final class ShadowGles20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    /** The device's GL limits: a phone GPU's texture size. */
    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 0;
    }
}
