/*
 * Reports a failed settings write to the WifiCallback under the settings UUID string. A successful
 * write only runs the base handling, and the callback hears nothing. The model argument is not
 * kept.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.WifiCallback;

final class SettingsWriteCallback extends BluetoothCallback {
  private WifiCallback callback;

  SettingsWriteCallback(BluetoothCameraModel model, WifiCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    this.callback.onFailure(BleUuids.settingsUuid.toString(), errorCode);
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { super.onSuccess(characteristic); }
}
