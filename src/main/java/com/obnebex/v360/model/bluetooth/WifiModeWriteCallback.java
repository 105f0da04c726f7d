/*
 * Commits a written wifi type after acknowledgement, announcing it if it changed. It then points
 * wifiInfoSsid at the SSID that goes with the held type.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class WifiModeWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int type;

  WifiModeWriteCallback(BluetoothCameraModel model, int type) {
    this.model = model;
    this.type = type;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.type != this.model.wifiInfoType) {
      this.model.firePropertyChange(CameraProperty.WifiConf, Integer.valueOf(this.model.wifiInfoType), Integer.valueOf(this.type));
      this.model.wifiInfoType = this.type;
    } 
    // This runs even when the type did not change. Type 1 takes the access point SSID, type 2 the
    // static wifi SSID, and any other type leaves wifiInfoSsid as it is. No event is fired for
    // this SSID change.
    switch (this.model.wifiInfoType) {
      case 1:
        this.model.wifiInfoSsid = this.model.accessPointSsid;
        break;
      case 2:
        this.model.wifiInfoSsid = this.model.staticWifiSsid;
        break;
      default:
        break;
    } 
  }
}
