/*
 * Checks that WifiConnectionService keeps running while scan results arrive with WiFi on, and
 * stops itself on the next scan result once WiFi is off.
 */
package com.obnebex.v360.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The service that follows the phone's WiFi while it joins the camera's access point. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionServiceTest {

    @Test
    public void scanResultsKeepTheServiceWhileWifiIsOnAndStopItOnceWifiIsOff() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WiFi is switched on before the service is created, so the first scan result finds it on.
        wifi.setWifiEnabled(true);
        ServiceController<WifiConnectionService> controller = Robolectric.buildService(WifiConnectionService.class).create();
        WifiConnectionService service = controller.get();

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The broadcast reaches the service only when the main looper runs, hence the idle before
        // each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The same scan action again, with only WiFi off changed, must make the service stop
        // itself.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroyed at the end to finish the service's lifecycle.
        controller.destroy();
    }
}
