/*
 * Queued GATT command for one descriptor: execute reads or writes it per the read flag, and does
 * nothing when the client is null, as it is once disconnect's posted close has run.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public final class DescriptorOperation extends GattOperation
{
	private final BluetoothGattDescriptor descriptor;
	
	public DescriptorOperation(
			boolean read,
			BluetoothGattDescriptor descriptor)
	{
		this.read = read;
		this.descriptor = descriptor;
	}

	@Override
	public final void execute(BluetoothGatt gatt)
	{
		if (gatt != null)
		{
			if (read)
				gatt.readDescriptor(descriptor);
			else
				gatt.writeDescriptor(descriptor);
		}
	}
}
