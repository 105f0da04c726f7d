/*
 * Clears the model's mediaListRequested flag when the reply to this request arrives, on success
 * and failure alike, after the base handling has run.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class WifiListRequestCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  WifiListRequestCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    this.model.mediaListRequested.set(false);
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.mediaListRequested.set(false);
  }
}
