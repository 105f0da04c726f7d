/*
 * Tests of how remote screens react to a lost camera connection. The first test drives the
 * CONNECTION_LOST and CONNECTION_RESUME broadcasts by hand. It checks that a live connection-aware
 * screen opens ConnectionLostActivity, that the lost screen scans and then closes on resume, and
 * that a destroyed screen ignores the broadcast. The second test brings a BleCameraStandIn through
 * the same steps as the loading flow: board connection, Bluetooth link, then Wi-Fi login. It then
 * drops the links and checks that the lost screen reconnects, keeping the mode. waitFor calls
 * camera.pump() and drains the main looper on each turn, and into records the first outcome of
 * each listener.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnebex.v360.V360Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.ConnectionManager;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.camera.BleCameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLostTest {

    /** A screen of the remote that reacts to a lost connection, as Main, Settings and Viewer do. */
    public static class RemoteScreen extends AbstractConnectionAwareActivity {
    }

    @Test
    public void lostBroadcastOpensTheLostScreenWhichScansAndClosesWhenTheConnectionResumes() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RemoteScreen> remote = Robolectric.buildActivity(RemoteScreen.class).setup();

        app.sendBroadcast(new Intent("com.obnebex.intent.action.CONNECTION_LOST"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lostIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectionLostActivity.class.getName(), lostIntent.getComponent().getClassName());
        // The intent must carry exactly these three flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, lostIntent.getFlags());

        ConnectionLostActivity lost = Robolectric.buildActivity(ConnectionLostActivity.class, lostIntent).setup().get();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // Setting up the lost screen registers exactly one Bluetooth LE scan callback on the
        // adapter.
        assertEquals(1, shadowOf(manager.getAdapter()).getLeScanCallbacks().size());

        app.sendBroadcast(new Intent("com.obnebex.intent.action.CONNECTION_RESUME"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lost.isFinishing());

        // Once the only connection-aware screen is destroyed, a lost broadcast starts no activity.
        remote.pause().stop().destroy();
        app.sendBroadcast(new Intent("com.obnebex.intent.action.CONNECTION_LOST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
    /**
     * Polls up to 400 times, about four seconds of sleeps. Each turn calls camera.pump() and idles
     * the main looper, so both the camera side and the app's main-thread callbacks move forward.
     */
    private static void waitFor(BleCameraStandIn camera, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            camera.pump();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A callback that keeps its first outcome: the result, or the failure code. */
    private static WifiCallback into(final AtomicReference<Object> outcome) {
        return new WifiCallback() {
            @Override
            public void onSuccess(Object result) {
                // compareAndSet keeps only the first outcome. A null result is stored as "ok" so
                // that a success with no value still ends a wait on non-null.
                outcome.compareAndSet(null, result == null ? "ok" : result);
            }

            @Override
            public void onFailure(String error, int code) {
                // A failure stores the Integer code, which tells it apart from a success result.
                outcome.compareAndSet(null, code);
            }
        };
    }

    @Test
    public void droppedBluetoothLinkIsReconnectedAndLoggedInWhenThePairedCameraReappears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleCameraStandIn camera = new BleCameraStandIn(app, "1234567", "4321");
        DeviceManager manager = DeviceManager.getInstance();
        // The camera was woken through its board and connected and logged in by the loading screen.
        AtomicReference<Object> board = new AtomicReference<>();
        // The board connection counts as done only when the listener receives Boolean.TRUE, as
        // checked in the wait below.
        manager.createConnection(app, camera.board);
        manager.setConnectionListener(into(board));
        manager.stopBluetoothDiscovery();
        waitFor(camera, () -> Boolean.TRUE.equals(board.get()));
        // The board link is closed, and the test waits until the camera reports itself awake
        // before connecting to the camera itself.
        manager.stopBluetoothConnection();
        waitFor(camera, camera::isAwake);
        ConnectionManager model = V360Application.getModel();
        // The device ID and PIN match those the camera was created with, so the login succeeds.
        model.getSettings().setDeviceId("1234567");
        model.getSettings().setPin("4321");
        model.connectBluetooth(app, camera.camera);
        // The test checks this mode value after reconnection, to confirm it is carried through.
        model.setMode(1);
        AtomicReference<Object> link = new AtomicReference<>();
        manager.setDiscoveryListener(into(link));
        manager.startBluetooth();
        // Any outcome, success or a failure code, ends this wait; the connection state is asserted
        // only after login.
        waitFor(camera, () -> link.get() != null);
        manager.setDiscoveryListener(null);
        AtomicReference<Object> login = new AtomicReference<>();
        manager.setWifiListener(into(login));
        manager.connectWifi();
        waitFor(camera, () -> login.get() != null);
        assertTrue(model.getBluetoothConnection().isConnected());

        // A live connection-aware screen is needed for the lost broadcast to open the lost screen.
        Robolectric.buildActivity(RemoteScreen.class).setup();
        camera.dropLinks();
        waitFor(camera, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent lostIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectionLostActivity.class.getName(), lostIntent.getComponent().getClassName());
        // By the time the lost screen is requested, the Bluetooth link reports itself
        // disconnected.
        assertTrue(!model.getBluetoothConnection().isConnected());

        ConnectionLostActivity lost = Robolectric.buildActivity(ConnectionLostActivity.class, lostIntent).setup().get();
        // The lost screen finishes itself once the connection is back.
        waitFor(camera, lost::isFinishing);
        assertTrue(V360Application.getModel().getBluetoothConnection().isConnected());
        assertEquals(1, V360Application.getModel().getMode());
    }
}
