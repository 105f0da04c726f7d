/*
 * Accepts a reply with only the base class handling; the model passed to the constructor is not
 * kept.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

final class PlainReplyAltCallback extends BluetoothCallback {
  PlainReplyAltCallback(BluetoothCameraModel model) {}

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { super.onSuccess(characteristic); }
}
