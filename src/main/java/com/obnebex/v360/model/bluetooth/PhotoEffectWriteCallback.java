/*
 * Once the camera acknowledges a photo effect write, the written effect is announced and stored if
 * it differs from the held one. The reply bytes are not read.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoEffectWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int effect;

  PhotoEffectWriteCallback(BluetoothCameraModel model, int effect) {
    this.model = model;
    this.effect = effect;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.effect != this.model.photoEffect) {
      this.model.firePropertyChange(CameraProperty.PhotoEffect, Integer.valueOf(this.model.photoEffect), Integer.valueOf(this.effect));
      this.model.photoEffect = this.effect;
    } 
  }
}
