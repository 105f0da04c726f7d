package com.obnebex.v360.fragments.timer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.ConnectionManager;
import com.obnebex.v360.views.video.MediaView;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;

import standin.camera.WifiCameraStandIn;

/**
 * Host parts for the live-view and settings tests: a WiFi login to the camera stand-in, waiting
 * on the main looper, and the GL surface, which is what GLSurfaceView's render thread does once the
 * window has a surface (Robolectric has none). GL calls do nothing; the GPU's stand-in
 * (standin.phone.ShadowGles20) lets shaders compile and link.
 */
public final class LiveTestSupport {

    private LiveTestSupport() {
    }

    /** Connects the app's WiFi model to the stand-in, logs in with the admin PIN and syncs. */
    public static void connect(WifiCameraStandIn camera) throws Exception {
        ConnectionManager manager = V360Application.getModel();
        manager.setMode(0);
        manager.connectWifi(RuntimeEnvironment.getApplication(), "127.0.0.1", String.valueOf(camera.getPort()), null);
        final AtomicBoolean loggedIn = new AtomicBoolean();
        manager.getWifiConnection().sendCommand(camera.adminPin, new WifiCallback() {
            @Override
            public void onSuccess(Object object) {
                loggedIn.set(true);
            }
        });
        waitFor(loggedIn::get);
        // The start-up sync that the connection screens run after the login.
        assertTrue(manager.getWifiConnection().initialize());
    }

    /** Runs the main looper until the condition holds, failing after millis ms. */
    public static void waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in 5 s", condition.call());
    }

    /** Creates the view's surface and sizes it, on the calling thread. */
    public static void createSurface(MediaView view) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetIntegerv")) {
                        ((int[]) args[1])[(int) args[2]] = 4096;
                    }
                    return null;
                });
        view.getRenderer().onSurfaceCreated(gl, null);
        view.getRenderer().onSurfaceChanged(gl, 1080, 864);
    }
}
