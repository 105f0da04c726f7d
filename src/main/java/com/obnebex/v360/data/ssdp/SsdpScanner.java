/*
 * A DiscoveryScanner whose discovery thread is an SsdpListenerThread; createThread returns a new,
 * unstarted thread on each call, and that thread logs through this log field.
 */
package com.obnebex.v360.data.ssdp;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.data.bluetooth.discovery.DiscoveryScanner;
import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;

final public class SsdpScanner extends DiscoveryScanner {


    final LogManager log = LogManager.getLogger("SSDPScanner");

    public SsdpScanner(ScanCallback callback) {
        super(callback);
    }

    @Override
    public final Thread createThread() {
        return new SsdpListenerThread(this);
    }

}
