package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Ignores the reply and does not call the base onSuccess.
 */
final class a$67 extends BluetoothCallback {
  a$67(BluetoothCameraModel model) {}

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {}
}
