/*
 * Abstract Runnable that, when built, creates a separate characteristic object with the source's
 * UUID, properties and permissions, then gives it the source's current value and write type.
 * Subclasses supply run and reach the result through getCopy.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

abstract class CharacteristicCopy implements Runnable
{
	private final BluetoothGattCharacteristic copy;

	public CharacteristicCopy(
			GattConnection connection,
			BluetoothGattCharacteristic characteristic)
	{
		copy = new BluetoothGattCharacteristic(
				characteristic.getUuid(), 
				characteristic.getProperties(),
				characteristic.getPermissions());
		
		copy.setValue(characteristic.getValue());
		copy.setWriteType(characteristic.getWriteType());
	}
	
	public final BluetoothGattCharacteristic getCopy() {
		return this.copy;
	}
}
