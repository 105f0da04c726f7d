/*
 * Commits a written photo resolution after acknowledgement, announcing and storing it only if
 * photoResolution held a different value. For example, with 2 held and 4 written, the event fires
 * from 2 to 4 and 4 is stored.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoResolutionWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int resolution;

  PhotoResolutionWriteCallback(BluetoothCameraModel model, int resolution) {
    this.model = model;
    this.resolution = resolution;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.model.photoResolution != this.resolution) {
      this.model.firePropertyChange(CameraProperty.PhotoResolution, Integer.valueOf(this.model.photoResolution), Integer.valueOf(this.resolution));
      this.model.photoResolution = this.resolution;
    } 
  }
}
