/*
 * After the camera acknowledges a photo white balance write, the written value is announced and
 * stored in photoWhiteBalance. If the field already holds that value, nothing happens. The reply
 * contents are not inspected.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoWhiteBalanceWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int whiteBalance;

  PhotoWhiteBalanceWriteCallback(BluetoothCameraModel model, int whiteBalance) {
    this.model = model;
    this.whiteBalance = whiteBalance;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.whiteBalance != this.model.photoWhiteBalance) {
      this.model.firePropertyChange(CameraProperty.PhotoWhiteBalance, Integer.valueOf(this.model.photoWhiteBalance), Integer.valueOf(this.whiteBalance));
      this.model.photoWhiteBalance = this.whiteBalance;
    } 
  }
}
