/*
 * Ends the session after a logout write, whatever the outcome. Success and failure both run the
 * base handling and then disconnect the model.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Handles a reply that is followed by disconnect().
 */
final class LogoutWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  LogoutWriteCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    this.model.disconnect();
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.disconnect();
  }
}
