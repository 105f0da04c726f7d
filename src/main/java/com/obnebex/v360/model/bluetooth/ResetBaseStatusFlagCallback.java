/*
 * Clears the model's baseStatusRequested flag whatever the outcome of the reply. On success the
 * flag is cleared before the base handling runs; on failure, after it.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class ResetBaseStatusFlagCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  ResetBaseStatusFlagCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    this.model.baseStatusRequested.set(false);
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    this.model.baseStatusRequested.set(false);
    super.onSuccess(characteristic);
  }
}
