/*
 * After the camera acknowledges a video white balance write, the written value is announced and
 * stored in videoWhiteBalance, unless it is already held, in which case nothing happens. The reply
 * is not inspected.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoWhiteBalanceWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int whiteBalance;

  VideoWhiteBalanceWriteCallback(BluetoothCameraModel model, int whiteBalance) {
    this.model = model;
    this.whiteBalance = whiteBalance;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.whiteBalance != this.model.videoWhiteBalance) {
      this.model.firePropertyChange(CameraProperty.VideoWhiteBalance, Integer.valueOf(this.model.videoWhiteBalance), Integer.valueOf(this.whiteBalance));
      this.model.videoWhiteBalance = this.whiteBalance;
    } 
  }
}
