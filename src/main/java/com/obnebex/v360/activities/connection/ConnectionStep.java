/*
 * Names six connection steps, Initialize through ConnectBtModel, plus Abort.
 */
package com.obnebex.v360.activities.connection;

public enum ConnectionStep
{
    Initialize, ConnectPlatformDevice, ScanPlatformDevice, AuthenticateBT, ConnectBtModel, Abort
}
