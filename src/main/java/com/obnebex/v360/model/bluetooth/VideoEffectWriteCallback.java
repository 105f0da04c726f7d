/*
 * Once the camera acknowledges a video effect write, the written effect is announced and stored in
 * videoEffect if it differs from the held one. The reply bytes are not read.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoEffectWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int effect;

  VideoEffectWriteCallback(BluetoothCameraModel model, int effect) {
    this.model = model;
    this.effect = effect;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.effect != this.model.videoEffect) {
      this.model.firePropertyChange(CameraProperty.VideoEffect, Integer.valueOf(this.model.videoEffect), Integer.valueOf(this.effect));
      this.model.videoEffect = this.effect;
    } 
  }
}
