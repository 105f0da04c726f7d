/*
 * After a static wifi connect write is acknowledged, sets the model's wifi info SSID to the SSID
 * that was written. This happens only while the wifi type is 2 and the SSID differs; other types
 * leave it alone.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class StaticWifiConnectWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private String ssid;

  StaticWifiConnectWriteCallback(BluetoothCameraModel model, String ssid) {
    this.model = model;
    this.ssid = ssid;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.model.wifiInfoType == 2 && !this.ssid.equals(this.model.wifiInfoSsid)) {
      this.model.firePropertyChange(CameraProperty.WifiInfoSSID, this.model.wifiInfoSsid, this.ssid);
      this.model.wifiInfoSsid = this.ssid;
    } 
  }
}
