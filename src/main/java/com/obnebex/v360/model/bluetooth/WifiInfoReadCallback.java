package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteField;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class WifiInfoReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  WifiInfoReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) { super.onFailure(errorCode); }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    // number of IP octets still to be separated by a dot
    int remaining = 4;
    super.onSuccess(characteristic);
    byte[] value = characteristic.getValue();
    try {
      String ip;
      ByteField typeField = CameraProperty.WifiInfoType.getTarget();
      ByteField ssidField = CameraProperty.WifiInfoSSID.getTarget();
      ByteField ipField = CameraProperty.WifiInfoIP.getTarget();
      int j = typeField.readInt(value);
      // Every "0x" in the SSID text is removed, wherever it occurs.
      String ssid = ssidField.readString(value).replace("0x", "");
      byte[] ipBytes = ipField.readRaw(value);
      // A missing IP field, or one longer than four bytes, yields an empty address.
      if (ipBytes == null || ipBytes.length > 4) {
        ip = new String("");
      } else {
        ip = "";
        for (byte b : ipBytes) {
          ip = ip + (b & 0xFF);
          if (--remaining > 0)
            ip = ip + "."; 
        } 
      } 
      String address = ip.replace("0.0.0.0", "");
      this.model.firePropertyChange(CameraProperty.WifiInfoIP, this.model.wifiInfoIp, address);
      this.model.wifiInfoIp = address;
      this.model.firePropertyChange(CameraProperty.WifiConf, Integer.valueOf(this.model.wifiInfoType), Integer.valueOf(j));
      this.model.wifiInfoType = j;
      this.model.firePropertyChange(CameraProperty.WifiInfoSSID, this.model.wifiInfoSsid, ssid);
      this.model.wifiInfoSsid = ssid;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
