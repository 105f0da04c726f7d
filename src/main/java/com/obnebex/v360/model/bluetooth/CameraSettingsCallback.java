/*
 * Sends the raw bytes of a settings reply straight to the model's settings handler, skipping the
 * base onSuccess, while failures fall to the inherited onFailure.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the settings payload to handleCameraSettings without calling the base onSuccess.
 */
final class CameraSettingsCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraSettingsCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { BluetoothCameraModel.handleCameraSettings(this.model, characteristic.getValue()); }
}
