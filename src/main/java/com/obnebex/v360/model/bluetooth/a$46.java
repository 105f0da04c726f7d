package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;

/**
 * Handles a reply that updates nothing. The model argument is not kept.
 */
final class a$46 extends BluetoothCallback {
  a$46(BluetoothCameraModel model) {}

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { super.onSuccess(characteristic); }
}
