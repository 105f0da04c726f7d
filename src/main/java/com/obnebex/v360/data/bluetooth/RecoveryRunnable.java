package com.obnebex.v360.data.bluetooth;

final class RecoveryRunnable implements Runnable
{
    private GattConnection connection;

    RecoveryRunnable(GattConnection connection) {
        this.connection = connection;
    }

    /**
     * Closes the old client before opening a new one with a fresh callback. The logged count is 0
     * on the first recovery. Nothing is done once a disconnect has cleared shouldReconnect.
     */
    @Override
    public final void run() {
        if (!this.connection.shouldReconnect.get()) {
            return;
        }
        GattConnection.logger.debug("Trying to recover: " + (1 - connection.recoveryAttempts));
        if (this.connection.gatt != null) {
            this.connection.gatt.close();
            this.connection.gatt = null;
        }
        this.connection.gattCallback = new GattCallback(this.connection);
        this.connection.gatt = this.connection.device.connectGatt(this.connection.context, false, this.connection.gattCallback);
    }
}
