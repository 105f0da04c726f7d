/*
 * Runs every five seconds on the service's scheduled executor and asks the scan handler for a scan
 * unless scanning is paused.
 */
package com.obnebex.v360.services;

final class PeriodicScanTask implements Runnable {
    private WifiConnectionService service;

    PeriodicScanTask(WifiConnectionService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The paused flag is written by the broadcast handling and read here on the executor
        // thread; startScanning only queues a message, so the scan itself runs on the handler's
        // looper.
        if (!this.service.scanner.isPaused()) {
            this.service.scanner.startScanning();
        }
    }
}
