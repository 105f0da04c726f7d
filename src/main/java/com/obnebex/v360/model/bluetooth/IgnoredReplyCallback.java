/*
 * Swallows a reply: the model is discarded, and onSuccess does not even call the base handler.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class IgnoredReplyCallback extends BluetoothCallback {
  IgnoredReplyCallback(BluetoothCameraModel model) {}

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {}
}
