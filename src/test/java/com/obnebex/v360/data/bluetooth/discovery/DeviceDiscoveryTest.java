/*
 * Tests discovery against a BleCameraStandIn built before each test, with the serial 1234567 and
 * the PIN 4321. It also uses WifiCameraStandIn servers that system properties make the
 * access-point probe and the SSDP search reach on this machine. DeviceScanner subclasses collect
 * the devices added and updated. The Bluetooth steps drive the shared DeviceManager singleton in a
 * fixed order: createConnection, setConnectionListener, stopBluetoothDiscovery, then a wait for
 * the link result. They finish with stopBluetooth. Each asynchronous result is awaited through the
 * camera's waitFor.
 */
package com.obnebex.v360.data.bluetooth.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.WifiCallback;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obnebex.v360.data.network.IpScanner;
import com.obnebex.v360.data.ssdp.SsdpScanner;

import standin.camera.BleCameraStandIn;
import standin.camera.WifiCameraStandIn;

/** Finding cameras (BLE advertisement, the access-point probe, stored cameras, SSDP) and the daughter board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class DeviceDiscoveryTest {

    private Application app;
    private BleCameraStandIn camera;

    /** Records the outcome of a WifiCallback the way the activities read it. */
    static final class Outcome extends WifiCallback {
        /**
         * A copy-on-write list, because the callbacks add to it while waitFor reads its size.
         */
        final List<Object> results = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Object object) {
            // A null success is stored as "ok", so a bare success can be told apart from one
            // carrying a value such as Boolean.TRUE.
            results.add(object == null ? "ok" : object);
        }

        @Override
        public void onFailure(String action, int statusCode) {
            // A failure is stored as its status code alone, such as 13 or 12 in the PIN test.
            results.add(statusCode);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Its board and camera fields are the Bluetooth devices the scan reports, checked with
        // assertSame.
        camera = new BleCameraStandIn(app, "1234567", "4321");
    }

    private void waitFor(BooleanSupplier condition) {
        camera.waitFor(condition);
    }

    @Test
    public void scanFindsTheBoardThenTheWokenCameraUnderOneSerialAndTimesOut() {
        final List<V360Device> added = new ArrayList<>();
        final List<V360Device> updated = new ArrayList<>();
        final boolean[] timedOut = {false};
        DeviceScanner scanner = new DeviceScanner(app) {
            @Override
            protected List<DiscoveryScanner> createScanners() {
                return new ArrayList<>(); // no LAN traffic from tests
            }

            @Override
            public void onDeviceAdded(V360Device device) {
                added.add(device);
            }

            @Override
            public void onDeviceUpdated(V360Device device) {
                updated.add(device);
            }

            @Override
            public void onTimeout() {
                timedOut[0] = true;
            }
        };
        // The timeout is 15 s, and the main looper only moves when the test advances it, so the
        // timeout fires only when the test allows.
        scanner.startScan(15000);
        // 7.6 s of simulated time pass before the board is expected. The 8 s at the end take the
        // total past 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7600));
        waitFor(() -> !added.isEmpty());
        assertEquals("1234567", added.get(0).getID());
        // The board is reported first with isApq false. The camera that wakes later is reported
        // with isApq true.
        assertFalse(added.get(0).isApq());
        assertSame(camera.board, added.get(0).getBluetoothDevice());

        // An advertisement without the camera services is not a camera.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // This result goes straight to the single registered LE scan callback. After the looper
        // runs, added must still hold one device.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("0A:00:00:00:00:EE"), -40,
                new byte[] {2, 1, 6, 3, 3, 0x0D, 0x18, 9, (byte) 0xFF, 'A', '7', '6', '5', '4', '3', '2', '1'});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, added.size());

        DeviceManager manager = DeviceManager.getInstance();
        Outcome link = new Outcome();
        // Links to the board found above. The listener is set after createConnection, and
        // discovery stops before the wait.
        manager.createConnection(app, added.get(0).getBluetoothDevice());
        manager.setConnectionListener(link);
        manager.stopBluetoothDiscovery();
        waitFor(() -> !link.results.isEmpty());
        manager.stopBluetoothConnection(); // the power button
        // Waking the camera yields an update, not a second added device, under the serial already
        // reported.
        waitFor(() -> !updated.isEmpty());
        assertTrue(camera.isAwake());
        assertTrue(updated.get(0).isApq());
        assertSame(camera.camera, updated.get(0).getBluetoothDevice());
        assertEquals(1, added.size());

        // Takes simulated time past 15 s: onTimeout fires and no LE scan callback remains
        // registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(timedOut[0]);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        manager.stopBluetooth();
    }

    /** A search with the one network scanner given; the cameras it adds. */
    private List<V360Device> search(Function<ScanCallback, DiscoveryScanner> scannerFor) {
        final List<V360Device> added = new ArrayList<>();
        DeviceScanner scanner = new DeviceScanner(app) {
            @Override
            protected List<DiscoveryScanner> createScanners() {
                List<DiscoveryScanner> scanners = new ArrayList<>();
                // The network scanner receives this DeviceScanner as its ScanCallback.
                scanners.add(scannerFor.apply(this));
                return scanners;
            }

            @Override
            public void onDeviceAdded(V360Device device) {
                added.add(device);
            }

            @Override
            public void onDeviceUpdated(V360Device device) {
            }

            @Override
            public void onTimeout() {
            }
        };
        scanner.startScan(15000);
        // Waits for the first device, then stopScan ends the search before the list is returned.
        waitFor(() -> !added.isEmpty());
        scanner.stopScan();
        return added;
    }

    @Test
    public void accessPointProbeFindsTheCameraAndTakesTheStoredRemoteAddress() throws Exception {
        WifiCameraStandIn wifiCamera = new WifiCameraStandIn(0);
        // These properties point the access-point probe at the local server's port. The finally
        // block clears them again.
        System.setProperty("v360.camera.host", "127.0.0.1");
        System.setProperty("v360.camera.port", String.valueOf(wifiCamera.getPort()));
        try {
            // A stored record under the same serial, marked remote with port 8443, which the
            // camera that is found must take on.
            V360Device stored = new V360Device(app, wifiCamera.serial);
            stored.setIP("127.0.0.1");
            stored.setPort("8443");
            stored.setRemote(true);
            DeviceStore.saveDevice(app, stored);
            // the access point probe, pointed at this machine
            List<V360Device> added = search(callback -> new IpScanner(callback, app));
            assertEquals(wifiCamera.serial, added.get(0).getID());
            // The found device takes the remote flag and port 8443 from the stored record.
            assertTrue(added.get(0).isRemote());
            assertEquals("8443", added.get(0).getPort());
        } finally {
            System.clearProperty("v360.camera.host");
            System.clearProperty("v360.camera.port");
            wifiCamera.stop();
        }
    }

    @Test
    public void ssdpSearchFindsTheCameraByItsAnswerOnThisMachine() throws Exception {
        WifiCameraStandIn wifiCamera = new WifiCameraStandIn(0);
        // The search is sent to this group address on the loopback interface, at the port that
        // answerSsdp returns.
        System.setProperty("v360.ssdp.host", "239.255.0.36");
        System.setProperty("v360.ssdp.interface", NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName());
        System.setProperty("v360.ssdp.port", String.valueOf(wifiCamera.answerSsdp("239.255.0.36")));
        try {
            List<V360Device> added = search(SsdpScanner::new);
            assertEquals(wifiCamera.serial, added.get(0).getID());
            assertEquals("127.0.0.1", added.get(0).getIP());
            assertEquals("V360-CAM", added.get(0).getName());
        } finally {
            System.clearProperty("v360.ssdp.host");
            System.clearProperty("v360.ssdp.interface");
            System.clearProperty("v360.ssdp.port");
            wifiCamera.stop();
        }
    }

    /**
     * Links to the board and requires Boolean.TRUE as the link result. It then sends each PIN in
     * turn and waits for one new status result before sending the next, so status holds one entry
     * per PIN.
     */
    private Outcome authenticate(String... pins) {
        DeviceManager manager = DeviceManager.getInstance();
        Outcome link = new Outcome();
        Outcome status = new Outcome();
        manager.createConnection(app, camera.board);
        manager.setConnectionListener(link);
        manager.stopBluetoothDiscovery();
        waitFor(() -> !link.results.isEmpty());
        assertEquals(Boolean.TRUE, link.results.get(0));
        manager.setStatusListener(status);
        for (String pin : pins) {
            // The count is taken per PIN, so each wait ends only on a result that arrives after
            // that send.
            int before = status.results.size();
            manager.sendMessage(pin);
            waitFor(() -> status.results.size() > before);
        }
        manager.stopBluetooth();
        return status;
    }

    @Test
    public void boardAcceptsTheOwnerPin() {
        // The right PIN succeeds with no value, which is recorded as "ok".
        assertEquals("ok", authenticate("4321").results.get(0));
    }

    @Test
    public void boardRejectsWrongAndEmptyPinsWith13AndBlocksAfterThreeWith12() {
        Outcome status = authenticate("", "1111", "2222", "3333", "4321");
        // Four wrong attempts, the empty one included, each give 13. The right PIN sent after them
        // gets 12, not success.
        assertEquals(List.of(13, 13, 13, 13, 12), status.results);
    }
}
