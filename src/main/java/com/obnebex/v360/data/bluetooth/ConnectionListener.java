package com.obnebex.v360.data.bluetooth;

/**
 * Notified of link changes for the GattConnection it is passed to.
 */
public interface ConnectionListener
{
    void onConnected();
    void onDisconnected();
}
