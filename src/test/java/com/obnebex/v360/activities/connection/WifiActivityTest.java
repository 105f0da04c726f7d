package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.camera.BleCameraStandIn;
import standin.camera.WifiCameraStandIn;

/** Handing a Bluetooth session over to the camera's WiFi and the WiFi check alarm. */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    private Application app;
    private BleCameraStandIn bleCamera;
    private WifiCameraStandIn wifiCamera;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // WifiActivity probes the address the camera reports, at the port the setting names.
        wifiCamera = new WifiCameraStandIn(0);
        System.setProperty("v360.camera.port", String.valueOf(wifiCamera.getPort()));
        // The same serial and admin PIN on both cameras let the Bluetooth link and the later WiFi
        // login match one camera.
        bleCamera = new BleCameraStandIn(app, wifiCamera.serial, wifiCamera.adminPin);
        connectOverBluetooth();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps this test's port from reaching the next test.
        wifiCamera.stop();
        System.clearProperty("v360.camera.port");
        // A WiFi login's socket reports its close to the main thread from another thread: it is
        // handled here, not in the next test, whose application is a new one.
        if (V360Application.getModel().getWifiConnection() != null) {
            waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.obnebex.intent.action.CONNECTION_LOST".equals(i.getAction())));
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds with a 20 ms sleep each, so a bit over 8 s. The condition is checked
        // before every round, so one that already holds returns at once without pumping.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            bleCamera.pump();
            // Idling the main looper runs callbacks posted from the other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the loop ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    /** The state LoadingActivity leaves: the camera model linked over Bluetooth and logged in. */
    private void connectOverBluetooth() throws InterruptedException {
        ConnectionManager model = V360Application.getModel();
        // The settings take wifiCamera's serial and admin PIN before the Bluetooth connect.
        model.getSettings().setDeviceId(wifiCamera.serial);
        model.getSettings().setPin(wifiCamera.adminPin);
        model.connectBluetooth(app, bleCamera.camera);
        // The model is put in mode 1 here; the hand-over test expects mode 0 afterwards.
        model.setMode(1);
        final AtomicReference<Object> linked = new AtomicReference<>();
        final AtomicReference<Object> login = new AtomicReference<>();
        DeviceManager manager = DeviceManager.getInstance();
        manager.setDiscoveryListener(new WifiCallback() {
            @Override
            public void onSuccess(Object result) {
                linked.set(result);
            }
        });
        // The wait ends only once the discovery listener has received Boolean.TRUE; the listener
        // is then removed.
        manager.startBluetooth();
        waitFor(() -> Boolean.TRUE.equals(linked.get()));
        manager.setDiscoveryListener(null);
        // Success stores "ok" and failure stores the error code, so the wait ends either way and
        // the assert shows which one happened.
        manager.setWifiListener(new WifiCallback() {
            @Override
            public void onSuccess(Object result) {
                login.set("ok");
            }

            @Override
            public void onFailure(String error, int code) {
                login.set(code);
            }
        });
        manager.connectWifi();
        waitFor(() -> login.get() != null);
        assertEquals("ok", login.get());
        manager.setWifiListener(null);
    }

    private void joinPhoneTo(String ssid) {
        // Builds a WifiInfo with the given SSID and sets it as the WifiManager's connection info
        // through the shadows.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void cameraNetworkIsShownAndTheAlarmRereadsItUntilThePhoneJoins() throws Exception {
        // On a network other than the camera's, the title comes to name "V360_" plus the serial,
        // settings are shown and progress is hidden.
        joinPhoneTo("HomeNet");
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        TextView title = wifi.findViewById(R.id.tvConfigureWifiTitle);
        waitFor(() -> title.getText().toString().contains("V360_" + wifiCamera.serial));
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.rlSettings).getVisibility());
        assertEquals(View.GONE, wifi.findViewById(R.id.rlProgress).getVisibility());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled. Blanking the title and then firing that alarm shows the
        // alarm writes the text again.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        title.setText("");
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        waitFor(() -> title.getText().length() > 0);

        wifi.findViewById(R.id.btnSkip).performClick();
        // Skip opens the system WiFi picker; the null after it shows nothing else was started.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void phoneOnTheCameraNetworkFindsTheCameraLogsInOverWifiAndReturnsToTheRemote() throws Exception {
        // The SSID equals the camera's network name, so the activity sets connected and shows
        // progress instead of the settings.
        joinPhoneTo("V360_" + wifiCamera.serial);
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        waitFor(() -> wifi.connected.get());
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.rlProgress).getVisibility());

        // The scanner's thread reports the match, then cancels the check and posts the switch a
        // second later: the clock moves on while the test waits, whenever that post lands.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obnebex.v360.activities.MainActivity", main.getComponent().getClassName());
        assertEquals(0, V360Application.getModel().getMode());
        assertEquals("127.0.0.1", V360Application.getModel().getSettings().getHost());
        assertTrue(wifi.isFinishing());
    }
}
