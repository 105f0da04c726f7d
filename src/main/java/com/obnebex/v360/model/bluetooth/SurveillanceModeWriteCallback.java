/*
 * After the camera acknowledges a surveillance mode write, the written mode is announced and
 * stored only if surveillanceMode holds another value. For example, with 0 held and 1 written, the
 * event fires from 0 to 1; with 1 held and 1 written, nothing happens.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class SurveillanceModeWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int mode;

  SurveillanceModeWriteCallback(BluetoothCameraModel model, int mode) {
    this.model = model;
    this.mode = mode;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.mode != this.model.surveillanceMode) {
      this.model.firePropertyChange(CameraProperty.SurveillanceMode, Integer.valueOf(this.model.surveillanceMode), Integer.valueOf(this.mode));
      this.model.surveillanceMode = this.mode;
    } 
  }
}
