/*
 * Completes a request with nothing beyond the base success handling; the model argument is dropped
 * at construction.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class PlainReplyCallback extends BluetoothCallback {
  PlainReplyCallback(BluetoothCameraModel model) {}

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { super.onSuccess(characteristic); }
}
