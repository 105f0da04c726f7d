/*
 * Starts a WifiCameraStandIn and points the scanner's camera host and port properties at it. It
 * then waits up to ten seconds on a latch for onDeviceFound. The callback copies the id, address
 * and name into a shared array before counting down, so the reads after await see them. The
 * finally block stops the scan, clears both properties and stops the camera even when an assertion
 * fails.
 */
package com.obnebex.v360.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.camera.WifiCameraStandIn;

/**
 * Finding the camera on its own access point: the fixed address is pointed at the stand-in by the
 * v360.camera.host/port settings, and the scan reports the camera's serial, address and name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class IpScannerTest {

    @Test
    public void scanFindsTheCameraAtTheConfiguredAddress() throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn(0);
        System.setProperty("v360.camera.host", "127.0.0.1");
        System.setProperty("v360.camera.port", String.valueOf(camera.getPort()));
        // Slots 0 to 2 hold the id, address and name, in the order onDeviceFound passes them.
        final String[] found = new String[3];
        final CountDownLatch latch = new CountDownLatch(1);
        IpScanner scanner = new IpScanner(new ScanCallback() {
            @Override
            public void onDeviceFound(String id, String ip, String name) {
                found[0] = id;
                found[1] = ip;
                found[2] = name;
                latch.countDown();
            }

            @Override
            public void onTimeout() {
            }
        }, RuntimeEnvironment.getApplication());
        try {
            scanner.startScan();
            // await returns false after ten seconds without a find, which fails the test instead
            // of letting it hang.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            assertEquals("V360-0001", found[0]);
            assertEquals("127.0.0.1", found[1]);
            assertEquals("V.360", found[2]);
        } finally {
            scanner.stopScan();
            System.clearProperty("v360.camera.host");
            System.clearProperty("v360.camera.port");
            camera.stop();
        }
    }
}
