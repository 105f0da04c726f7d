/*
 * Feeds the media storage info reply to the model's handleMediaStorageInfo and clears
 * storageRequested on both outcomes.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class MediaStorageInfoReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  MediaStorageInfoReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    this.model.storageRequested.set(false);
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    // On success the flag is cleared before the handler runs, so it is already false while the
    // reply is being processed.
    this.model.storageRequested.set(false);
    BluetoothCameraModel.handleMediaStorageInfo(this.model, characteristic.getValue());
  }
}
