/*
 * Commits a written exposure after the camera acknowledges it. When it differs from photoExposure,
 * the change is announced with the held value as the old one and then stored. An equal value
 * leaves the model and listeners alone.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoExposureWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int exposure;

  PhotoExposureWriteCallback(BluetoothCameraModel model, int exposure) {
    this.model = model;
    this.exposure = exposure;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.exposure != this.model.photoExposure) {
      this.model.firePropertyChange(CameraProperty.PhotoExposure, Integer.valueOf(this.model.photoExposure), Integer.valueOf(this.exposure));
      this.model.photoExposure = this.exposure;
    } 
  }
}
