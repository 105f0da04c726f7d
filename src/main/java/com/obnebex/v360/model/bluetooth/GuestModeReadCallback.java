/*
 * Passes the whole guest mode reply to the model's handleGuestMode. StatusNotificationCallback
 * calls the same handler, but with the leading status type byte removed.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class GuestModeReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  GuestModeReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    byte[] value = characteristic.getValue();
    BluetoothCameraModel.handleGuestMode(this.model, value);
  }
}
