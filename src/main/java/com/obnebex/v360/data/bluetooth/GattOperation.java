/*
 * Base for queued GATT commands; subclasses set read and act on the client passed to execute.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothGatt;

public abstract class GattOperation
{
	boolean read;
	
	public abstract void execute(BluetoothGatt gatt);
}
