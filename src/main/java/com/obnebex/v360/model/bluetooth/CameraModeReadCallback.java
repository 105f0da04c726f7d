/*
 * Routes the raw bytes of a camera mode read straight to the model's switch-mode handler, so
 * whatever the inherited onSuccess does is not done for this reply.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the value to handleSwitchMode without calling the base onSuccess.
 */
final class CameraModeReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraModeReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { BluetoothCameraModel.handleSwitchMode(this.model, characteristic.getValue()); }
}
