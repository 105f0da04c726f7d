package com.obnebex.v360.data.bluetooth;

/**
 * Notified of link changes for the GattConnection it is passed to.
 */
public interface ConnectionListener
{
    /** The services are discovered and the link is ready for reads and writes. */
    void onLinkReady();
    /** The link dropped or failed. */
    void onLinkLost();
}
