/*
 * Covers BluetoothActivity from search to login. Before each test, setUp marks the Bluetooth
 * adapter as enabled and points the LAN scanners at 127.0.0.1. Each test then stores a WiFi camera
 * in DeviceStore or creates a BLE camera object, waits until the search lists exactly one camera
 * and taps it. The PIN screens are answered as PinActivity would answer them: the PIN goes into
 * the settings and a result goes back to the activity. Started activities are then read from the
 * application's queue in order.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.fragments.bluetooth.DeviceSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.BleCameraStandIn;
import standin.camera.WifiCameraStandIn;

/** Camera search and pick, then the WiFi PIN login and the daughter board PIN check. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    /**
     * Its started-activity queue records what each step launched.
     */
    private Application app;
    /**
     * Set only by WiFi tests, so tearDown stops it only when it exists.
     */
    private WifiCameraStandIn wifiCamera;
    /**
     * Set only by board tests, so waitFor pumps it only when it exists.
     */
    private BleCameraStandIn bleCamera;
    /**
     * Set by the search helpers and by the grid test, so tearDown can stop the scan it started.
     */
    private BluetoothActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks the shadow Bluetooth adapter as enabled before any activity starts.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The LAN scanners go to this machine only.
        System.setProperty("v360.camera.host", "127.0.0.1");
        // Read by the scanners, so they search only this machine; tearDown clears these
        // properties.
        System.setProperty("v360.ssdp.host", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            // Stops the search that the activity started before the next test runs.
            activity.stopScan();
        }
        if (wifiCamera != null) {
            wifiCamera.stop();
        }
        System.clearProperty("v360.camera.host");
        // Also clears the port set by storeWifiCamera, which not every test sets.
        System.clearProperty("v360.camera.port");
        System.clearProperty("v360.ssdp.host");
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s; each round gives the BLE camera a turn with pump
        // before the looper runs and the thread sleeps.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            if (bleCamera != null) {
                bleCamera.pump();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the search screen and waits until the first camera is listed. */
    private void searchUntilFound() throws InterruptedException {
        activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        // Moves the main looper 1.1 s ahead before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> activity.deviceFragment.getDeviceCount() == 1);
        // The count and the listed views are checked apart, because a counted camera may not have
        // its view yet.
        waitFor(() -> !activity.deviceFragment.getDeviceViews().isEmpty());
    }

    /** Taps the listed camera and lets the selection animation run. */
    private void tapCamera() {
        activity.deviceFragment.getDeviceViews().get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private Intent nextStarted(Class<?> expected) {
        return nextStarted(expected.getName());
    }

    private Intent nextStarted(String expectedClass) {
        // getNextStartedActivity takes the intent off the queue, so the next call sees the
        // following one; the waits only peek, which leaves the queue unchanged.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expectedClass, next.getComponent().getClassName());
        return next;
    }

    /** Answers the PIN screen as PinActivity does: the PIN goes into the settings. */
    private void answerPin(Intent pinIntent, String pin) {
        V360Application.getModel().getSettings().setPin(pin);
        // The result goes to this activity as the answer to that PIN screen.
        shadowOf(activity).receiveResult(pinIntent, Activity.RESULT_OK, null);
    }

    private void storeWifiCamera() throws Exception {
        wifiCamera = new WifiCameraStandIn(0);
        String port = String.valueOf(wifiCamera.getPort());
        // The scanners find the camera on this port.
        System.setProperty("v360.camera.port", port);
        V360Device stored = new V360Device(app, wifiCamera.serial);
        stored.setIP("127.0.0.1");
        stored.setPort(port);
        stored.setStreamingPort(port);
        // Saved with host, port and streaming port all on the local camera, and marked remote, so
        // the search lists it without any Bluetooth.
        stored.setRemote(true);
        DeviceStore.saveDevice(app, stored);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    private static void loginElsewhere(int port, String pin) throws Exception {
        // Logs in over plain HTTP by posting the JSON body psw to /auth/login, the same way
        // another phone would.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/auth/login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"psw\":\"" + pin + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 confirms that the other session now holds the camera.
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void listedWifiCameraAsksForThePinAgainAfterAWrongOneThenOpensTheRemote() throws Exception {
        storeWifiCamera();
        searchUntilFound();
        tapCamera();
        Intent pin = nextStarted(PinActivity.class);
        // Even the first PIN screen comes flagged as wrong-pin.
        assertTrue(pin.getBooleanExtra("wrong-pin", false));

        // The camera refuses 9999, so a second PIN screen follows.
        answerPin(pin, "9999");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent again = nextStarted(PinActivity.class);

        answerPin(again, wifiCamera.adminPin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent loading = nextStarted(LoadingActivity.class);
        // The correct PIN leads to loading with boot-wifi set, the local host stored and the model
        // in WiFi mode 0.
        assertTrue(loading.getBooleanExtra("boot-wifi", false));
        assertEquals("127.0.0.1", V360Application.getModel().getSettings().getHost());
        assertEquals(0, V360Application.getModel().getMode());

        // The owner's session ("H" token) reads all settings, then opens the remote.
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        // The main screen is checked by class name because that class is in another package.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted("com.obnebex.v360.activities.MainActivity");
        assertTrue(loadingActivity.isFinishing());
    }

    @Test
    public void cameraHeldByAnotherPhoneIsConfirmedOnceThenReportedBlocked() throws Exception {
        storeWifiCamera();
        // Another session logs in with the admin PIN, and this phone stores the guest PIN for the
        // camera.
        loginElsewhere(wifiCamera.getPort(), wifiCamera.adminPin);
        new V360Device(app, wifiCamera.serial).setPin(wifiCamera.guestPin);
        searchUntilFound();
        tapCamera();
        // Tapping a camera held by another phone first asks for confirmation in a dialog.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("fragment_connect") != null);
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_connect");
        confirm.getDialog().findViewById(R.id.btnOkay).performClick();
        Intent pin = nextStarted(PinActivity.class);
        assertTrue(pin.getBooleanExtra("wrong-pin", false));

        // The guest PIN meets the other session's hold, so the camera is reported blocked, nothing
        // starts and the search is free again.
        answerPin(pin, wifiCamera.guestPin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.network_error_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.connecting);
    }

    @Test
    public void cameraThatStopsAnsweringIsReportedGone() throws Exception {
        storeWifiCamera();
        // The admin PIN is stored, so the only failure left is the camera going silent.
        new V360Device(app, wifiCamera.serial).setPin(wifiCamera.adminPin);
        searchUntilFound();
        // The camera stops after it was listed but before the tap; the field is cleared so
        // tearDown does not stop it twice.
        wifiCamera.stop();
        wifiCamera = null;
        tapCamera();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.network_error_gone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void daughterBoardChecksThePinOverBluetoothThenLoadingStarts() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // WiFi is off, so only the board camera with id 1234567 and PIN 4321 can be found.
        bleCamera = new BleCameraStandIn(app, "1234567", "4321");
        searchUntilFound();
        tapCamera();
        Intent pin = nextStarted(PinActivity.class);

        // The board rejects 1111, so a second PIN screen follows.
        answerPin(pin, "1111");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent again = nextStarted(PinActivity.class);

        answerPin(again, "4321");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The correct PIN starts loading with CLEAR_TOP, stores the device id and saves 4321 as
        // the bonding PIN.
        Intent loading = nextStarted(LoadingActivity.class);
        assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("1234567", V360Application.getModel().getSettings().getDeviceId());
        assertEquals("4321", DeviceStore.getBondingPin(app, "1234567"));
    }

    @Test
    public void cancelledPinScreenFreesTheSearchAndTheBoardsPinScreenHoldsIt() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        bleCamera = new BleCameraStandIn(app, "1234567", "4321");
        searchUntilFound();
        tapCamera();
        // Cancelling the first PIN screen ends the connect attempt at once.
        shadowOf(activity).receiveResult(nextStarted(PinActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(activity.connecting);

        // The board asks again after a wrong PIN: its PIN screen holds the search until it closes.
        tapCamera();
        answerPin(nextStarted(PinActivity.class), "1111");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent again = nextStarted(PinActivity.class);
        // While the board's second PIN screen is open, the search stays held.
        assertTrue(activity.connecting);
        shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertFalse(activity.connecting);
    }

    @Test
    public void foundCamerasTakeTheirSlotAtOnceAndTakeTapsInTheSecondGridToo() {
        // Cameras are added straight to the fragment here, with no scan or camera behind them.
        activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        DeviceSearchFragment search = activity.deviceFragment;
        search.addDevice(new V360Device(app, "C1"));
        // The first camera stands in its slot while its enter animation runs.
        assertEquals(1, search.getDeviceViews().size());

        // The sixth camera switches to the second grid, which was filled while hidden.
        for (int i = 2; i <= 6; i++) {
            search.addDevice(new V360Device(app, "C" + i));
        }
        // Two seconds of looper time let the grid switch and the enter animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<View> views = search.getDeviceViews();
        assertEquals(6, views.size());
        for (View view : views) {
            // Each of the six views, including those in the second grid, has a click listener.
            assertTrue(view.hasOnClickListeners());
        }
    }
}
