/*
 * Applies access point settings to the model once the camera acknowledges a write of them, using
 * the values captured at construction rather than anything in the reply. The SSID, password,
 * security and channel are copied in turn, each announced before it is overwritten. When the
 * model's wifi type is 1, the wifi info SSID is kept in step with the new access point SSID.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class AccessPointSettingsWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  /**
   * These are the values sent with the write; onSuccess commits them to the model only after the
   * camera confirms.
   */
  private String ssid;
  private String password;
  private int security;
  private int channel;

  AccessPointSettingsWriteCallback(BluetoothCameraModel model, String ssid, String password, int security, int channel) {
    this.model = model;
    this.ssid = ssid;
    this.password = password;
    this.security = security;
    this.channel = channel;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    if (this.ssid != this.model.accessPointSsid)
      this.model.firePropertyChange(CameraProperty.AccessPointSSID, this.model.accessPointSsid, this.ssid); 
    this.model.accessPointSsid = this.ssid;
    // With wifi type 1 the wifi info SSID follows the access point SSID. For example, writing
    // "Cam1" while wifiInfoSsid holds "Old" fires WifiInfoSSID from "Old" to "Cam1". Any other
    // type leaves it alone.
    if (this.model.wifiInfoType == 1 && !this.ssid.equals(this.model.wifiInfoSsid)) {
      this.model.firePropertyChange(CameraProperty.WifiInfoSSID, this.model.wifiInfoSsid, this.model.accessPointSsid);
      this.model.wifiInfoSsid = this.model.accessPointSsid;
    } 
    if (this.password != this.model.accessPointPassword)
      this.model.firePropertyChange(CameraProperty.AccessPointPassword, this.model.accessPointPassword, this.password); 
    this.model.accessPointPassword = this.password;
    if (this.security != this.model.accessPointSecurity)
      this.model.firePropertyChange(CameraProperty.AccessPointSecurity, Integer.valueOf(this.model.accessPointSecurity), Integer.valueOf(this.security)); 
    this.model.accessPointSecurity = this.security;
    if (this.channel != this.model.accessPointChannel)
      this.model.firePropertyChange(CameraProperty.AccessPointChannel, Integer.valueOf(this.model.accessPointChannel), Integer.valueOf(this.channel)); 
    this.model.accessPointChannel = this.channel;
  }
}
