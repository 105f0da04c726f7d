package com.obnebex.v360.services;

/**
 * Timeout: reports result 2 and stops the service. The result is ignored if one was already sent.
 */
final class WifiConnectionService$1 implements Runnable {
    private WifiConnectionService service;

    WifiConnectionService$1(WifiConnectionService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.sendResult(2);
        this.service.stopSelf();
    }
}
