package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the settings payload to handleCameraSettings without calling the base onSuccess.
 */
final class a$21 extends BluetoothCallback {
  private BluetoothCameraModel model;

  a$21(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { BluetoothCameraModel.handleCameraSettings(this.model, characteristic.getValue()); }
}
