/*
 * Hands the raw value of a successful access point status reply to the model's static handler
 * after the base success handling has run, while failures get the inherited handling unchanged.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the access point status value to handleAccessPointStatus after the base onSuccess.
 */
final class AccessPointStatusCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  AccessPointStatusCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleAccessPointStatus(this.model, characteristic.getValue());
  }
}
