/*
 * Default callback for Bluetooth requests that only logs: a failure with its numeric code, a
 * success with the characteristic's UUID. Subclasses can override either method.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.common.analytics.LogManager;

public class BluetoothCallback
{
    private static final LogManager logger = LogManager.getLogger("BluetoothCallback");

    public void onFailure(int errorCode) {
    	logger.warn("Bluetooth action failed: " + errorCode);
    }

    public void onSuccess(BluetoothGattCharacteristic characteristic) {
    	logger.info("Bluetooth action succeeded: " + characteristic.getUuid());
    }
}
