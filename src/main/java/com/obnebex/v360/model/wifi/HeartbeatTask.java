/*
 * Each run sends a heartbeat with the owner's base URL and name. Every sixtieth run, starting with
 * the first (runs 1, 61, 121 and so on), also sends a websocket pong if the socket is open,
 * because ticks is tested before it is incremented.
 */
package com.obnebex.v360.model.wifi;

final class HeartbeatTask implements Runnable {
    private WifiCameraModel owner;
    private long ticks;

    private HeartbeatTask(WifiCameraModel model) {
        this.owner = model;
        this.ticks = 0L;
    }

    // Package-private entry point used by the owning model
    HeartbeatTask(WifiCameraModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        if (this.ticks % 60L == 0L) {
            if (this.owner.httpClient.isOpen()) {
                WifiCameraModel.LOG.debug("Sending PONG to websocket");
                this.owner.httpClient.sendPong();
            }
        }
        this.ticks += 1L;
        this.owner.requestManager.sendHeartbeat(this.owner.session.getBaseUrl(), this.owner.name);
    }
}
