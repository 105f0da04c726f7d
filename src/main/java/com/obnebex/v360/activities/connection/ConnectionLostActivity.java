package com.obnebex.v360.activities.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.data.bluetooth.BleScanner;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.listeners.WifiCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shown by ConnectionLostReceiver over a connection-aware screen. It scans for the paired camera,
 * which ConnectionLostDeviceListener reconnects over Bluetooth; onConnected logs in again with the
 * stored PIN and closes the screen. A CONNECTION_RESUME broadcast (the link came back by itself)
 * closes it as well.
 */
public class ConnectionLostActivity extends CaligraphyActivity {

    BleScanner scanner;

    /**
     * Set by ConnectionLostDeviceListener while a reconnect runs, cleared when it fails.
     */
    final AtomicBoolean connecting = new AtomicBoolean(false);

    private final BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_lost);
        scanner = new BleScanner(getApplicationContext(),
                new ConnectionLostDeviceListener(this, getApplicationContext()));
        registerReceiver(resumeReceiver, new IntentFilter("com.obnebex.intent.action.CONNECTION_RESUME"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!connecting.get()) {
            scanner.startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resumeReceiver);
    }

    /**
     * The Bluetooth link to the camera is back. The camera model counts as connected only after a
     * login, so the PIN is sent again before the lost screen closes. A failed login drops the link
     * and scans again.
     */
    final void onConnected() {
        final DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.setWifiListener(new WifiCallback() {
            @Override
            public void onSuccess(Object result) {
                deviceManager.setWifiListener(null);
                finish();
            }

            @Override
            public void onFailure(String error, int code) {
                deviceManager.setWifiListener(null);
                deviceManager.stopWifi();
                connecting.set(false);
                scanner.startScan();
            }
        });
        deviceManager.connectWifi();
    }
}
