/*
 * Parses the camera's access point settings reply and mirrors its SSID, password, security and
 * channel into the shared BluetoothCameraModel. All four values are decoded from the same byte
 * array through the field targets of their CameraProperty before any model field is touched, so a
 * ByteParseException on any of them logs the error and leaves the model exactly as it was. Each
 * change is announced through the model's firePropertyChange before the field is overwritten.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class AccessPointSettingsReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  AccessPointSettingsReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    try {
      // The four reads need the reply to hold every field, and the SSID and password must come
      // back non-null because equals is called on them below.
      String ssid = CameraProperty.AccessPointSSID.getTarget().readString(value);
      String password = CameraProperty.AccessPointPassword.getTarget().readString(value);
      int security = CameraProperty.AccessPointSecurity.getTarget().readInt(value);
      int channel = CameraProperty.AccessPointChannel.getTarget().readInt(value);
      // Each value fires an event only when it differs from the one held.
      if (!ssid.equals(this.model.accessPointSsid))
        this.model.firePropertyChange(CameraProperty.AccessPointSSID, this.model.accessPointSsid, ssid); 
      // The assignment runs whether or not the value changed, and it comes after the event, so
      // listeners run while the model still holds the old value.
      this.model.accessPointSsid = ssid;
      if (!password.equals(this.model.accessPointPassword))
        this.model.firePropertyChange(CameraProperty.AccessPointPassword, this.model.accessPointPassword, password); 
      this.model.accessPointPassword = password;
      if (security != this.model.accessPointSecurity)
        this.model.firePropertyChange(CameraProperty.AccessPointSecurity, Integer.valueOf(this.model.accessPointSecurity), Integer.valueOf(security)); 
      this.model.accessPointSecurity = security;
      if (channel != this.model.accessPointChannel)
        this.model.firePropertyChange(CameraProperty.AccessPointChannel, Integer.valueOf(this.model.accessPointChannel), Integer.valueOf(channel)); 
      this.model.accessPointChannel = channel;
      return;
    } catch (ByteParseException e) {
      // The log names the WifiAccessPointSettings endpoint UUID so the failing reply can be traced
      // to its characteristic.
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.WifiAccessPointSettings.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
