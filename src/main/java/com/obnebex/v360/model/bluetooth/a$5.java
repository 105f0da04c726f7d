package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the value to handleSwitchMode without calling the base onSuccess.
 */
final class a$5 extends BluetoothCallback {
  private BluetoothCameraModel model;

  a$5(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { BluetoothCameraModel.handleSwitchMode(this.model, characteristic.getValue()); }
}
