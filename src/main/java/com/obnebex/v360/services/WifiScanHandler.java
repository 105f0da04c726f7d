/*
 * Performs wifi scans on its looper: each queued message calls WifiManager.startScan and counts
 * consecutive failed requests. It also keeps a pause flag for callers to check before asking for a
 * scan.
 */
package com.obnebex.v360.services;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

public final class WifiScanHandler extends Handler {
    private final WifiManager wifiManager;
    /**
     * Success resets this count, and the third failure in a row also brings it back to 0.
     */
    private int failedScanCount = 0;
    /**
     * Read only by callers through isPaused; handleMessage does not check it, so a scan that is
     * already queued still runs after pause.
     */
    private boolean paused = false;

    public WifiScanHandler(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (wifiManager.startScan()) {
            failedScanCount = 0;
            WifiConnectionService.logger.debug("Start scan");
        } else {
            failedScanCount++;

            if (failedScanCount >= 3) {
                failedScanCount = 0;
            }
        }
    }

    final boolean isPaused() {
        return this.paused;
    }

    final void pause() {
        this.paused = true;
    }

    final void resume() {
        this.paused = false;
    }

    final void startScanning() {
        WifiConnectionService.logger.debug("Resuming scan");

        // Only message 0 is ever sent, and hasMessages keeps at most one pending, so repeated
        // calls from the timer and onCreate cannot stack scans.
        if (!this.hasMessages(0)) {
            this.sendEmptyMessage(0);
        }

    }
}
