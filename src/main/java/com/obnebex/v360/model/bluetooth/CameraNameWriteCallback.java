/*
 * Commits the written camera name once the camera acknowledges it. The event fires and the field
 * changes only when the written name differs, by equals, from the name held, so this.name must be
 * non-null.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class CameraNameWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private String name;

  CameraNameWriteCallback(BluetoothCameraModel model, String name) {
    this.model = model;
    this.name = name;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (!this.name.equals(this.model.cameraName)) {
      this.model.firePropertyChange(CameraProperty.CameraName, this.model.cameraName, this.name);
      this.model.cameraName = this.name;
    } 
  }
}
