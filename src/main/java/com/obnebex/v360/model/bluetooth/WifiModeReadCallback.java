/*
 * Reads the wifi configuration type from a reply and stores it in wifiInfoType, the field other
 * callbacks test for 1 or 2 before touching the wifi info SSID.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class WifiModeReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  WifiModeReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      int i = CameraProperty.WifiConf.getTarget().readInt(characteristic.getValue());
      // Only a changed type is announced, but the field is assigned either way. A parse failure
      // keeps the held type.
      if (i != this.model.wifiInfoType)
        this.model.firePropertyChange(CameraProperty.WifiConf, Integer.valueOf(this.model.wifiInfoType), Integer.valueOf(i)); 
      this.model.wifiInfoType = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
