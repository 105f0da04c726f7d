/*
 * Forwards the raw bytes of a successful camera config reply to the model's static handler after
 * the base success handling, and failures take the inherited handling.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the camera config value to handleCameraConfig after the base onSuccess.
 */
final class CameraConfigCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraConfigCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleCameraConfig(this.model, characteristic.getValue());
  }
}
