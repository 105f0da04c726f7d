/*
 * Routes each settings notification to the model's static handleSettingsNotification, passing the
 * model and the raw characteristic bytes once the base success handling has run; this class reads
 * no field itself.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes a settings notification to handleSettingsNotification after the base onSuccess.
 */
final class SettingsNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  SettingsNotificationCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleSettingsNotification(this.model, characteristic.getValue());
  }
}
