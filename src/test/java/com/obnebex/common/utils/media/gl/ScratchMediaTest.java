package com.obnebex.common.utils.media.gl;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.obnebex.common.utils.media.gif.GifEncoder;

import java.io.ByteArrayOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchMediaTest {
    @Test
    public void scratch() {
        final int[] calls = new int[3];
        OffscreenRenderer r = new OffscreenRenderer(640, 480);
        r.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig c) { calls[0]++; gl.glHint(3152, 4353); int[] m = new int[1]; gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, m, 0); System.out.println("max " + m[0] + " gl " + gl + " cfg " + c); }
            public void onSurfaceChanged(GL10 gl, int w, int h) { calls[1]++; }
            public void onDrawFrame(GL10 gl) { calls[2]++; }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder e = new GifEncoder("x", 20);
        e.setRepeat(0); e.setFrameDelay(2f); e.start(out);
        long t = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) { Bitmap b = r.capture(); e.addFrame(b); }
        e.finish();
        System.out.println("gif " + out.size() + " in " + (System.currentTimeMillis() - t) + " ms");
        assertEquals(20, calls[2]);
    }
}
