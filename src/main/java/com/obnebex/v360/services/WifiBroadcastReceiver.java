/*
 * Forwards every intent it receives, unchanged, to WifiConnectionService.handleBroadcast. The
 * service registers it in onCreate for its wifi actions without a handler, so onReceive runs on
 * the main thread.
 */
package com.obnebex.v360.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiBroadcastReceiver extends BroadcastReceiver {
    private WifiConnectionService service;

    WifiBroadcastReceiver(WifiConnectionService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.handleBroadcast(intent);
    }
}
