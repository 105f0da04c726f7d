package com.obnebex.v360.data.bluetooth.discovery;

import android.os.Handler;

import com.obnebex.common.analytics.LogManager;

public abstract class DiscoveryScanner {
    private final LogManager logger = LogManager.getLogger(this.getClass().getSimpleName());
    private Handler handler;

    private long timeoutMs;

    private Thread scanThread;
    ScanCallback callback;
    public DiscoveryScanner(ScanCallback callback) {
        // Handler() binds to the constructing thread's Looper, so the scanner must be built on a
        // thread that has one.
        this.handler = new Handler();
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        this.callback = callback;
    }

    /**
     * The Thread responsible for scanning.
     * This should be a LooperThread
     *
     * @return the thread that will perform the scan
     */
    public abstract Thread createThread();

    public final ScanCallback getCallback() {
        return this.callback;
    }

    public final void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void startScan() {
        this.logger.debug("startScan()");
        // A new thread is created on every start because a Thread cannot be started twice.
        this.scanThread = this.createThread();
        if (this.scanThread == null) {
            throw new RuntimeException("Looper thread must not be null");
        }
        this.scanThread.start();
    }

    public final void stopScan() {
        if (this.scanThread != null) {
            this.logger.debug("stopScan()");
            // Stopping relies on the scan thread responding to the interrupt. Pending timeouts are
            // also cancelled.
            scanThread.interrupt();
        }
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clear any old handler callbacks and setup the timeout to execute
     * {@link ScanCallback#onTimeout()}
     *
     * @param delay How long to wait before timing out
     */
    public final void restartTimeout(long delay) {
        timeoutMs = delay;
        // Only the newest timeout stays pending. It fires after the given delay, stops the scan, then
        // calls onTimeout if a callback is set.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DiscoveryScanner.this.stopScan();
                // setCallback accepts null, so the callback is checked when the timeout fires.
                if (DiscoveryScanner.this.callback != null) {
                    DiscoveryScanner.this.callback.onTimeout();
                }
            }
        }, timeoutMs);
    }
}
