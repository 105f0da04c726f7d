/*
 * Forwards a network status reply to the model's static handleNetworkStatus, passing the model and
 * the characteristic's raw value, after the base success handling has run; all parsing happens in
 * that handler.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the network status value to handleNetworkStatus after the base onSuccess.
 */
final class NetworkStatusCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  NetworkStatusCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleNetworkStatus(this.model, characteristic.getValue());
  }
}
