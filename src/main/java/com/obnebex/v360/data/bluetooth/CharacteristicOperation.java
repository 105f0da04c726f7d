/*
 * Queued GATT command for one characteristic: execute issues a read or a write on the given
 * client, as chosen by the flag set at construction, and skips the call when the client is null.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class CharacteristicOperation extends GattOperation
{
	private BluetoothGattCharacteristic characteristic;

	public CharacteristicOperation(
			boolean read,
			BluetoothGattCharacteristic characteristic)
	{
		this.read = read;
		this.characteristic = characteristic;
	}

	@Override
	public final void execute(BluetoothGatt gatt)
	{
		if (gatt != null)
		{
			if (read)
			{
				gatt.readCharacteristic(characteristic);
			}
			else
			{
				gatt.writeCharacteristic(characteristic);
			}
		}
	}
}
