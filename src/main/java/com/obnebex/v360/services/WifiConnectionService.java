/*
 * Watches wifi while it runs and reports a connection result by broadcast. onCreate registers a
 * receiver for wifi actions and starts periodic scans: a scheduled executor runs PeriodicScanTask
 * every five seconds, which queues a scan on WifiScanHandler unless scanning is paused. Each
 * broadcast goes to handleBroadcast, which pauses or resumes scanning and feeds the detailed
 * connection state to updateConnectionState. The outcome goes out through sendResult, which
 * broadcasts at most once. onDestroy undoes the receiver registration, the timeout and the
 * executor.
 */
package com.obnebex.v360.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.util.reporting.ReportLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiConnectionService extends Service {
    public static final LogManager logger = LogManager.getLogger(WifiConnectionService.class);

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Both this and wifiInfo are cleared to null whenever a wifi state change other than ENABLED
     * arrives.
     */
    private NetworkInfo.DetailedState detailedState;
    private WifiInfo wifiInfo;
    /**
     * Mirrors NetworkInfo.isConnected from the last network state broadcast; while it is true,
     * supplicant changes pass a null state.
     */
    private AtomicBoolean wifiConnected = new AtomicBoolean(false);
    private AtomicBoolean finished;
    /**
     * Created with the service on the main thread, so the timeout task is tied to the main looper.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver wifiReceiver;
    private ScheduledExecutorService scanExecutor;
    private IntentFilter intentFilter;
    /**
     * While set, an authentication error triggers the password request, and the first CONNECTED
     * state clears it.
     */
    private AtomicBoolean awaitingNetwork = new AtomicBoolean(false);
    private Runnable timeoutTask = new ConnectionTimeoutTask(this);

    static {
        logger.setLevel(4);
    }

    /**
     * Sent as the access point extra of the password request broadcast.
     */
    private String accessPoint;

    /**
     * Created in onCreate on the main thread, so its scans run on the main looper even when the
     * executor requests them.
     */
    protected WifiScanHandler scanner;

    private final IBinder binder = new WifiConnectionBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Runs under the service lock. Both paths return false, and when wifi is disabled the service
     * also stops itself.
     */
    private synchronized boolean handleScanResults() {
        if (!wifiManager.isWifiEnabled()) {
            stopSelf();
            logger.info("Wifi not connected");
            return false;
        } else {
            logger.debug("No connection request");
            return false;
        }
    }

    protected final void handleBroadcast(Intent intent) {
        String action = intent.getAction();

        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            // A missing extra reads as 4, which matches no case; like values 0 to 2, it falls
            // through to the reset below. Only 3 resumes scanning and returns before the reset.
            switch (intent.getIntExtra("wifi_state", 4)) {
                case 0:
                    logger.debug("wifi state changed to DISABLING");
                    break;
                case 1:
                    logger.debug("wifi state changed to DISABLED");
                    break;
                case 2:
                    logger.debug("wifi state changed to ENABLING");
                    break;
                case 3:
                    logger.debug("wifi state changed to ENABLED");
                    scanner.resume();
                    return;
            }

            // Any state other than ENABLED drops the cached info and pauses scanning.
            wifiInfo = null;
            detailedState = null;
            scanner.pause();
        } else if ("android.net.wifi.SCAN_RESULTS".equals(action))   {
            logger.debug("New scan results");
            handleScanResults();
        } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action)) {
            // The value is -1 when the extra is absent; 1 is the authentication error logged
            // below.
            int error = intent.getIntExtra("supplicantError", -1);

            if (error == 1) {
                logger.info("Error during authenticating");
                if (awaitingNetwork.get()) {
                    // The pending timeout is cancelled, so the password request is not followed by
                    // a timeout result.
                    handler.removeCallbacks(timeoutTask);
                    logger.debug("Requesting password for new network");
                    Intent i = new Intent("com.obnebex.v360.service.videoeditorservice.request_password");
                    i.putExtra("extra-access-point", accessPoint);
                    sendBroadcast(i);
                }
            }

            Parcelable parcelable = intent.getParcelableExtra("newState");
            SupplicantState supplicantState = (SupplicantState) parcelable;

            // A valid supplicant state is mapped to a detailed state only while not connected;
            // otherwise null is passed, which only refreshes scan pausing.
            if (!wifiConnected.get() && SupplicantState.isValidState(supplicantState)) {
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);
                updateConnectionState(detailedState);
            } else {
                updateConnectionState((NetworkInfo.DetailedState) null);
            }
        } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
            Parcelable parcelable = intent.getParcelableExtra("networkInfo");
            NetworkInfo networkInfo = (NetworkInfo) parcelable;
            // Stored before handleScanResults, so later supplicant broadcasts see the new
            // connection flag.
            wifiConnected.set(networkInfo.isConnected());
            // Stops the service if wifi has been turned off.
            handleScanResults();

            NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
            updateConnectionState(detailedState);
        } else if ("android.net.wifi.RSSI_CHANGED".equals(action)) {
            // A null state, as sent here on signal strength changes, resumes scanning whenever
            // wifi is enabled.
            updateConnectionState((NetworkInfo.DetailedState) null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        intentFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        wifiReceiver = new WifiBroadcastReceiver(this);

        wifiManager = (WifiManager) getSystemService("wifi");
        // The scanner is built and its first scan queued before the receiver is registered,
        // because handleBroadcast calls the scanner.
        scanner = new WifiScanHandler(this.wifiManager);
        scanner.startScanning();

        finished = new AtomicBoolean();

        connectivityManager = (ConnectivityManager) getSystemService("connectivity");

        registerReceiver(wifiReceiver, intentFilter);
        scanExecutor = Executors.newSingleThreadScheduledExecutor();
        // With zero initial delay the first periodic run comes at once; hasMessages in
        // startScanning keeps it from queuing a second scan while the first is still pending.
        scanExecutor.scheduleAtFixedRate(new PeriodicScanTask(this), 0L, 5L, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // the exception is printed and teardown continues.
        try {
            unregisterReceiver(wifiReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        handler.removeCallbacks(timeoutTask);
        scanner.pause();
        // shutdownNow cancels the periodic task, so no further scans are requested.
        scanExecutor.shutdownNow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No intent extras are read. START_NOT_STICKY keeps the system from recreating the service
        // after a kill unless starts are pending.
        return START_NOT_STICKY;
    }

    private AtomicBoolean resultSent = new AtomicBoolean();

    // the result is broadcast only once
    void sendResult(int result) {
        // getAndSet checks and marks in one atomic step, so only the first call broadcasts,
        // whichever thread makes it: a result 1 followed by a timeout result 2 sends just 1.
        if (!resultSent.getAndSet(true)) {
            finished.set(true);
            Intent i = new Intent("com.obnebex.v360.service.videoeditorservice.result");
            i.putExtra("extra-result", result);
            sendBroadcast(i);
        }
    }

    /**
     * Runs under the same lock as handleScanResults. Example: with wifi enabled, OBTAINING_IPADDR
     * pauses scanning while CONNECTED or null resumes it; with wifi disabled, scanning is paused
     * whatever the state.
     */
    private synchronized void updateConnectionState(NetworkInfo.DetailedState state) {
        logger.debug("Update connection state:" + (state == null ? "null" : state.name()));

        if (!wifiManager.isWifiEnabled()) {
            scanner.pause();
        } else {
            if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                scanner.pause();
            } else {
                scanner.resume();
            }

            // getAndSet clears awaitingNetwork on the first CONNECTED state, so the SSID check
            // below runs at most once per request.
            if (state == NetworkInfo.DetailedState.CONNECTED && awaitingNetwork.getAndSet(false)) {

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = ReportLogger.normalizeSsid(wifiInfo.getSSID());
                String targetSsid = null;

                if (ssid.equals(targetSsid)) {
                    sendResult(1);
                    logger.info("Connection state changed to requested network");
                    stopSelf();
                }
            }
        }
    }
}
