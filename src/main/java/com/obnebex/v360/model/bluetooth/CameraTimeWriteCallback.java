/*
 * Once the camera acknowledges a time write, stores the written time in lastChangeTime, the same
 * field CameraTimeReadCallback fills. A CameraTime event is fired from the held value first, with
 * no change check.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class CameraTimeWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private long time;

  CameraTimeWriteCallback(BluetoothCameraModel model, long time) {
    this.model = model;
    this.time = time;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.firePropertyChange(CameraProperty.CameraTime, Long.valueOf(this.model.lastChangeTime), Long.valueOf(this.time));
    this.model.lastChangeTime = this.time;
  }
}
