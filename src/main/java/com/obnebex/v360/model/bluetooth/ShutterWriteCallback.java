/*
 * After a shutter write succeeds and the base handling runs, asks the model to request media
 * storage info again, so storage figures are refreshed after the command.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Requests media storage info again once the reply arrives.
 */
final class ShutterWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  ShutterWriteCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.requestMediaStorageInfo();
  }
}
