/*
 * Forwards the raw bytes of each successful wifi status reply to the model's static handler,
 * without parsing anything itself.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the wifi status value to handleWifiStatus after the base onSuccess.
 */
final class WifiStatusCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  WifiStatusCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    // Runs first, so the base handling completes before the model reacts.
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleWifiStatus(this.model, characteristic.getValue());
  }
}
