/*
 * Forwards a sensor status reply to the model's static handleSensorStatus with the
 * characteristic's raw bytes, after the base success handling; decoding and any model update
 * happen in that handler.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Passes the sensor status value to handleSensorStatus after the base onSuccess.
 */
final class SensorStatusCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  SensorStatusCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleSensorStatus(this.model, characteristic.getValue());
  }
}
