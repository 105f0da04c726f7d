/*
 * Turns the login status notification into a WifiCallback result. Status 0 marks the model
 * connected and reports success. Statuses 1 and 2 report failure codes 11 and 12, and any other
 * value reports 10, all under the login UUID string. For example, status 2 yields
 * onFailure(loginUuid, 12).
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.data.listeners.WifiCallback;

final class LoginStatusNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private WifiCallback callback;

  LoginStatusNotificationCallback(BluetoothCameraModel model, WifiCallback callback) {
    this.model = model;
    this.callback = callback;
  }
  
  @Override
  public final void onFailure(int errorCode) { this.callback.onFailure(BleUuids.loginUuid.toString(), errorCode); }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    try {
      int i = FieldRegistry.loginStatusField.readInt(characteristic.getValue());
      if (i == 0) {
        this.model.connected.set(true);
        this.callback.onSuccess(null);
        return;
      } 
      if (i == 1) {
        this.callback.onFailure(BleUuids.loginUuid.toString(), 11);
        return;
      } 
      if (i == 2) {
        this.callback.onFailure(BleUuids.loginUuid.toString(), 12);
        return;
      } 
      this.callback.onFailure(BleUuids.loginUuid.toString(), 10);
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + BleUuids.loginStatusUuid.toString() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      // A parse failure reports code 10 under the literal key "login" rather than the UUID string
      // used by the other paths.
      this.callback.onFailure("login", 10);
    } 
  }
}
