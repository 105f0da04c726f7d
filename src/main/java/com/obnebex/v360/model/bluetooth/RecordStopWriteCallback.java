/*
 * After a record stop write succeeds, announces RecordingOperation going from true to false and
 * asks the model for fresh media storage info. The base success handling is not called.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class RecordStopWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  RecordStopWriteCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    this.model.firePropertyChange(CameraProperty.RecordingOperation, Boolean.valueOf(true), Boolean.valueOf(false));
    this.model.requestMediaStorageInfo();
  }
}
