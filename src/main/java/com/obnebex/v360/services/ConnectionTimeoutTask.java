/*
 * Reports result 2 through the service's once-only sendResult and then stops the service. The
 * service cancels this task on its main-thread handler on authentication errors and in onDestroy.
 */
package com.obnebex.v360.services;

final class ConnectionTimeoutTask implements Runnable {
    private WifiConnectionService service;

    ConnectionTimeoutTask(WifiConnectionService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Sent before stopSelf, so the broadcast goes out while the service still runs; if a
        // result was already sent, this call broadcasts nothing.
        this.service.sendResult(2);
        this.service.stopSelf();
    }
}
