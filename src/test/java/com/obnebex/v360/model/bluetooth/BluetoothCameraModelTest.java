/*
 * Exercises BluetoothCameraModel over BLE against a BleCameraStandIn built per test with serial
 * "1234567" and login PIN "4321". The connect helper links through ConnectionManager and the
 * DeviceManager singleton, login stores a PIN in settings and sends it, and loggedInAndInitialized
 * chains both before initialize and waits for the start-up reads. Every change the model announces
 * is kept in events, and last returns the newest value for a property. Tests therefore wait on
 * model fields or on those values, with the polling left to the camera's waitFor. Callback results
 * collect in Outcome, whose first entry is the reply checked.
 */
package com.obnebex.v360.model.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.ConnectionManager;
import com.obnebex.v360.model.CountdownListener;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.camera.BleCameraStandIn;

/** The main camera over BLE, joined as LoadingActivity and the remote screens join it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class BluetoothCameraModelTest {

    private Application app;
    private BleCameraStandIn camera;
    private BluetoothCameraModel model;
    private final List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();

    /**
     * Collects callback replies in order: a success with a null object is stored as "ok", a
     * failure as its integer status code, with the failing action kept, so results.get(0) tells
     * success from failure.
     */
    static final class Outcome extends WifiCallback {
        final List<Object> results = new CopyOnWriteArrayList<>();
        String action;

        @Override
        public void onSuccess(Object object) {
            results.add(object == null ? "ok" : object);
        }

        @Override
        public void onFailure(String action, int statusCode) {
            this.action = action;
            results.add(statusCode);
        }
    }

    @Before
    public void setUp() {
        // A new camera is built for each test, so counts and failed-login tries start fresh.
        app = RuntimeEnvironment.getApplication();
        camera = new BleCameraStandIn(app, "1234567", "4321");
    }

    private void waitFor(BooleanSupplier condition) {
        camera.waitFor(condition);
    }

    /** ConnectPlatformDevice: the model connects; the link is reported ready. */
    private DeviceManager connect() {
        ConnectionManager connections = V360Application.getModel();
        connections.connectBluetooth(app, camera.camera);
        model = connections.getBluetoothConnection();
        // The listener is added before startBluetooth, so events raised while linking are
        // recorded.
        model.addListener(new CountdownListener() {
            @Override
            public void onTimeChanged(int timeInMs) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                events.add(event);
            }
        });
        DeviceManager manager = DeviceManager.getInstance();
        Outcome link = new Outcome();
        manager.setDiscoveryListener(link);
        manager.startBluetooth();
        waitFor(() -> !link.results.isEmpty());
        // The discovery listener's first reply must be Boolean.TRUE, meaning the link is ready.
        assertEquals(Boolean.TRUE, link.results.get(0));
        return manager;
    }

    /** AuthenticateBT: the PIN the user typed is sent as the BLE login. */
    private Outcome login(DeviceManager manager, String pin) {
        // The PIN goes into settings before connectWifi, which sends it as the login; a wrong one
        // makes the first reply a status code.
        V360Application.getModel().getSettings().setPin(pin);
        Outcome login = new Outcome();
        manager.setWifiListener(login);
        manager.connectWifi();
        waitFor(() -> !login.results.isEmpty());
        return login;
    }

    /**
     * Actions of every broadcast the application has sent so far, in sending order.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Scans every event and keeps the final match, so the newest value wins; it returns null both
     * when nothing matched and when the newest value was null.
     */
    private Object last(CameraProperty property) {
        Object value = null;
        for (PropertyChangeEvent event : events) {
            if (property.matches(event)) {
                value = event.getNewValue();
            }
        }
        return value;
    }

    private void loggedInAndInitialized() {
        assertEquals("ok", login(connect(), "4321").results.get(0));
        assertTrue(model.isConnected());
        assertTrue(model.initialize());
        // initialize returns before the reads land, so this waits for the camera's start-up
        // values: 3 photos, channel 6 and a battery level.
        waitFor(() -> model.storedPhotos == 3 && model.accessPointChannel == 6 && last(CameraProperty.BatteryLevel) != null);
    }

    @Test
    public void loginWithThePinConnectsAndStartUpReadsTheCamera() {
        loggedInAndInitialized();
        assertEquals("1234567", model.cameraInfoSerial);
        assertEquals("V360 1234567", model.cameraName);
        assertEquals("V360_1234567", model.accessPointSsid);
        assertEquals(1, model.wifiInfoType);
        assertEquals(1, model.storedVideos);
    }

    @Test
    public void wrongPinGives11AndThreeWrongPinsBlockWith12() {
        DeviceManager manager = connect();
        // Each of three wrong PINs gets 11; the fourth try is refused with 12 even though its PIN
        // is right, and the failure names the login characteristic's UUID.
        for (int i = 0; i < 3; i++) {
            assertEquals(11, login(manager, "0000").results.get(0));
        }
        Outcome blocked = login(manager, "4321");
        assertEquals(12, blocked.results.get(0));
        assertEquals(BleUuids.loginUuid.toString(), blocked.action);
        assertFalse(model.isConnected());
    }

    @Test
    public void missingReplyCharacteristicFailsTheLoginWith30() {
        // Without the reply characteristic, which is removed before connecting, the login fails
        // with 30 and no connection forms.
        camera.omit(BleUuids.commandResponse);
        Outcome login = login(connect(), "4321");
        assertEquals(30, login.results.get(0));
        assertFalse(model.isConnected());
    }

    @Test
    public void lostLinkIsBroadcastAndTheModelIsNoLongerConnected() {
        loggedInAndInitialized();
        // Dropping the link must raise the connection-lost broadcast and leave the model
        // disconnected.
        camera.dropLinks();
        waitFor(() -> broadcasts().contains("com.obnebex.intent.action.CONNECTION_LOST"));
        assertFalse(model.isConnected());
    }

    @Test
    public void settingWrittenIsReadBack() {
        loggedInAndInitialized();
        model.setPhotoResolution(3);
        waitFor(() -> model.photoResolution == 3);
        assertEquals(3, camera.readInt(BleUuids.photoResolutionUuid, FieldRegistry.photoResolution));
        // Zeroing the field before requesting the settings proves that the awaited 3 is read back
        // from the camera, not left over locally.
        model.photoResolution = 0;
        model.requestPhotoSettings();
        waitFor(() -> model.photoResolution == 3);

        model.setSensors(false);
        waitFor(() -> !model.sensorsEnabled);
        // Likewise, setting the field true locally means the awaited false must come from the
        // camera's reply.
        model.sensorsEnabled = true;
        model.requestGeneralSettings();
        waitFor(() -> Boolean.FALSE.equals(last(CameraProperty.Sensors)) && !model.sensorsEnabled);
    }

    @Test
    public void statusAndMediaCountNotificationsReachTheModel() {
        loggedInAndInitialized();
        camera.setBattery(40);
        waitFor(() -> Integer.valueOf(40).equals(last(CameraProperty.BatteryLevel)));

        // The shutter raises the photo count from 3 to 4, and one recording raises videos from 1
        // to 2.
        model.triggerShutter();
        waitFor(() -> model.storedPhotos == 4);

        model.startRecording();
        waitFor(() -> Boolean.TRUE.equals(last(CameraProperty.RecordingStatus)));
        assertTrue(camera.isRecording());
        // RecordingTime reaching 1 shows the camera's recording timer notifications arrive.
        waitFor(() -> Integer.valueOf(1).equals(last(CameraProperty.RecordingTime)));
        model.stopRecording();
        waitFor(() -> model.storedVideos == 2);
    }

    @Test
    public void accessoryIsFoundPairedWithItsPasswordAndReported() {
        loggedInAndInitialized();
        model.startBluetoothSearch();
        waitFor(() -> last(CameraProperty.BluetoothDeviceUpdate) != null);
        // The device-update value is a list; its first entry must be the accessory at
        // BleCameraStandIn.ACCESSORY_ADDRESS.
        RemoteBluetoothDevice accessory = ((List<RemoteBluetoothDevice>) last(CameraProperty.BluetoothDeviceUpdate)).get(0);
        assertEquals(BleCameraStandIn.ACCESSORY_ADDRESS, accessory.getAddress());

        model.pairBluetoothDevice(accessory, true);
        // The password request must carry the very same device object, checked with ==.
        waitFor(() -> last(CameraProperty.BluetoothDeviceRequestPassword) == accessory);
        model.setBluetoothPassword(accessory.getAddress(), 1234);
        waitFor(() -> accessory.getState() == 3);
    }

    @Test
    public void wifiInfoReportsThisMachineWithTheAddressBeforeTheNetworkName() {
        loggedInAndInitialized();
        // Clearing events and nulling the IP makes the wait pass only on a fresh reply.
        events.clear();
        model.wifiInfoIp = null;
        model.requestWifiInfo();
        waitFor(() -> last(CameraProperty.WifiInfoSSID) != null);
        assertEquals("127.0.0.1", model.wifiInfoIp);
        assertEquals("V360_1234567", model.wifiInfoSsid);
        List<String> order = new ArrayList<>();
        for (PropertyChangeEvent event : events) {
            order.add(event.getPropertyName());
        }
        // Compares first occurrences, so the IP event must come before the SSID event.
        assertTrue(order.indexOf("WifiInfoIP") < order.indexOf("WifiInfoSSID"));
    }
}
