package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Handles a reply that updates nothing in the model.
 */
final class a$69 extends BluetoothCallback {
  a$69(BluetoothCameraModel model) {}

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { super.onSuccess(characteristic); }
}
