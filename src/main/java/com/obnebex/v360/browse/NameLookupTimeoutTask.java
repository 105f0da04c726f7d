package com.obnebex.v360.browse;

import android.view.View;

/**
 * Timeout task. It stops the scan and, if the holder still exists and this is its latest lookup,
 * replaces the spinner with the state icon at level 1.
 */
final class NameLookupTimeoutTask implements Runnable {
    private DeviceNameResolver resolver;

    NameLookupTimeoutTask(DeviceNameResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public final void run() {
        this.resolver.stopScan();
        DeviceViewHolder deviceViewHolder = this.resolver.holderRef.get();
        if (deviceViewHolder != null && deviceViewHolder.resolver == this.resolver) {
            deviceViewHolder.progressBar.setVisibility(View.INVISIBLE);
            deviceViewHolder.stateIcon.setVisibility(View.VISIBLE);
            deviceViewHolder.stateIcon.setImageLevel(1);
        }
    }
}
