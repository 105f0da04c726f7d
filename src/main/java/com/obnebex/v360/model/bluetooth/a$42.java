package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the wifi status value to handleWifiStatus after the base onSuccess.
 */
final class a$42 extends BluetoothCallback {
  private BluetoothCameraModel model;

  a$42(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleWifiStatus(this.model, characteristic.getValue());
  }
}
