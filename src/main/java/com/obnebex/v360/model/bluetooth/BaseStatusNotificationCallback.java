/*
 * Handles the base status reply: its bytes go to the model's media storage handler, a
 * MediaStorageInfo status request follows, and the model's baseStatusRequested flag is cleared.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.StatusField;

final class BaseStatusNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  BaseStatusNotificationCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    // The flag is also cleared on failure, so it never stays set after this reply, whatever the
    // outcome.
    this.model.baseStatusRequested.set(false);
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    BluetoothCameraModel.handleMediaStorage(this.model, characteristic.getValue());
    BluetoothCameraModel.requestStatus(this.model, StatusField.MediaStorageInfo);
    this.model.baseStatusRequested.set(false);
  }
}
