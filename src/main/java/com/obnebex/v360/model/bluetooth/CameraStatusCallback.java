/*
 * Lets the base class handle a successful camera status reply first, then passes its raw bytes to
 * the model's status handler, and failures keep the inherited handling.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the camera status value to handleCameraStatus after the base onSuccess.
 */
final class CameraStatusCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraStatusCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleCameraStatus(this.model, characteristic.getValue());
  }
}
