/*
 * Robolectric tests of the loading screen, which connects the Bluetooth camera passed in its
 * intent, logs in with the PIN from settings and opens MainActivity. setUp creates a
 * BleCameraStandIn with ID "1234567" and PIN "4321" and puts the same ID in settings; each test
 * chooses the PIN. The tests cover a correct PIN, a wrong PIN followed by PinActivity, three
 * cancelled PIN prompts and a blocked camera, and a GATT 133 failure. That failure is retried once
 * after a delay, and no new connection is opened if the user leaves first. waitFor calls
 * camera.pump() and idles the main looper on each turn, so the camera's replies and the screen's
 * callbacks both move forward.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.BleCameraStandIn;

/** Connecting the main camera over Bluetooth and opening the remote. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * The main screen is checked by its class name string against each started intent's component.
     */
    private static final String MAIN = "com.obnebex.v360.activities.MainActivity";

    private Application app;
    private BleCameraStandIn camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        camera = new BleCameraStandIn(app, "1234567", "4321");
        V360Application.getModel().getSettings().setDeviceId("1234567");
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 turns with 10 ms sleeps; the final assertTrue fails the test if the condition
        // never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            camera.pump();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until the camera model is ready, then draws the loading rotation frame by frame until
     * it ends, as the screen does (Robolectric draws no frames of a repeating view animation after
     * its first turn).
     */
    private void waitUntilRotationEnds(LoadingActivity loading) throws InterruptedException {
        // The rotation is driven only after the screen reaches ConnectBtModel.
        waitFor(() -> loading.state == ConnectionStep.ConnectBtModel);
        Animation rotation = loading.findViewById(R.id.imgLoadingIndicator).getAnimation();
        long time = SystemClock.uptimeMillis();
        // getTransformation returns false once the animation has ended, so the clock is stepped by
        // 100 ms until then.
        while (rotation.getTransformation(time, new Transformation())) {
            time += 100;
        }
        // The screen starts the next activity only after the rotation has ended.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private ActivityController<LoadingActivity> launchForCamera() {
        Intent intent = new Intent(app, LoadingActivity.class);
        // The screen reads the "boot-apq" flag and the camera's Bluetooth device from these two
        // extras.
        intent.putExtra("boot-apq", true);
        intent.putExtra("apq-device", camera.camera);
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
    }

    @Test
    public void tappedCameraIsConnectedLoggedInWithTheStoredPinAndTheRemoteOpens() throws Exception {
        V360Application.getModel().getSettings().setPin("4321");
        LoadingActivity loading = launchForCamera().get();
        assertTrue(((TextView) loading.findViewById(R.id.txtTooltip)).getText().length() > 0);

        waitUntilRotationEnds(loading);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIN, main.getComponent().getClassName());
        // After login the settings PIN is stored as the bonding PIN for this device ID.
        assertEquals("4321", DeviceStore.getBondingPin(app, "1234567"));
        assertEquals(1, V360Application.getModel().getMode());
        assertTrue(loading.isFinishing());
        // The camera's start-up ran: its info is read.
        waitFor(() -> "1234567".equals(V360Application.getModel().getActiveConnection().cameraInfoSerial));
    }

    @Test
    public void wrongPinAsksForTheOwnerPinAndTheEnteredOneConnects() throws Exception {
        // "0000" differs from the camera's "4321", so the login fails and the screen opens the PIN
        // prompt.
        V360Application.getModel().getSettings().setPin("0000");
        LoadingActivity loading = launchForCamera().get();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pin = shadowOf(app).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());

        // The PIN screen's result carries no data, so the correct PIN is put in settings before
        // RESULT_OK is delivered, and the screen then connects with it.
        V360Application.getModel().getSettings().setPin("4321");
        shadowOf(loading).receiveResult(pin, Activity.RESULT_OK, null);
        waitUntilRotationEnds(loading);
        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockedCameraAbortsWithTheBlockedMessage() throws Exception {
        V360Application.getModel().getSettings().setPin("0000");
        // Three wrong PINs, each answered by leaving the PIN screen, which aborts.
        for (int attempt = 0; attempt < 3; attempt++) {
            LoadingActivity loading = launchForCamera().get();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            shadowOf(loading).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertTrue(loading.isFinishing());
        }
        LoadingActivity loading = launchForCamera().get();
        // The fourth launch finishes by itself with the blocked message and never opens the PIN
        // screen or the remote.
        waitFor(loading::isFinishing);
        assertEquals(app.getString(R.string.network_error_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Answers the camera's newest connection attempt with GATT error 133, a failed connect. */
    private int failConnect() {
        List<BluetoothGatt> attempts = shadowOf(camera.camera).getBluetoothGatts();
        // The last entry in the list is the newest attempt.
        BluetoothGatt gatt = attempts.get(attempts.size() - 1);
        // The GATT callback is called directly with status 133 and a disconnected state, the same
        // report Android gives for a failed connect.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        return attempts.size();
    }

    @Test
    public void connectFailingAgainAfterItsRetryAbortsWithTheConnectError() {
        LoadingActivity loading = launchForCamera().get();
        // Idling first lets the screen open its first GATT connection before it is failed.
        shadowOf(Looper.getMainLooper()).idle();
        int attempts = failConnect();
        // Three seconds of looper time is enough for the retry to open one more connection, which
        // is then failed as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(attempts + 1, failConnect());
        shadowOf(Looper.getMainLooper()).idle();
        // A second failure right after the retry ends the screen with the connect error toast.
        assertTrue(loading.isFinishing());
        assertEquals(app.getString(R.string.dialog_bluetooth_connect_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheRetryOpensNoNewConnection() {
        LoadingActivity loading = launchForCamera().get();
        shadowOf(Looper.getMainLooper()).idle();
        int attempts = failConnect();
        // Leaving before the delay ends means the pending retry must not open a connection; the
        // GATT count stays the same after three seconds.
        loading.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(attempts, shadowOf(camera.camera).getBluetoothGatts().size());
    }
}
