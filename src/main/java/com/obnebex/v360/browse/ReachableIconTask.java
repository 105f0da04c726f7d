package com.obnebex.v360.browse;

import android.view.View;

/**
 * Shows the state icon at level 0 after a name was found. The holder is null when it was collected
 * before the reply, and it is left alone once a later bind started another lookup.
 */
final class ReachableIconTask implements Runnable {
    private DeviceViewHolder holder;
    private DeviceNameListener listener;

    ReachableIconTask(DeviceNameListener deviceNameListener, DeviceViewHolder deviceViewHolder) {
        this.holder = deviceViewHolder;
        this.listener = deviceNameListener;
    }

    @Override
    public final void run() {
        if (this.holder != null && this.holder.resolver == this.listener.connector) {
            this.holder.progressBar.setVisibility(View.INVISIBLE);
            this.holder.stateIcon.setVisibility(View.VISIBLE);
            this.holder.stateIcon.setImageLevel(0);
        }
    }
}
