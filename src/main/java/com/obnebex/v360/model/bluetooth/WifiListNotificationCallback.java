/*
 * Builds the scanned wifi list one notification at a time. Each notification carries a single
 * network's SSID, signal, security and state, which become a WifiNetwork stored in the model's map
 * under its SSID. The map's values are then copied to a list and announced as StaticWifiList, with
 * the map itself as the old value.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.model.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

final class WifiListNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  WifiListNotificationCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    try {
      // Tab characters are stripped from the SSID before it is used as the map key.
      String ssid = FieldRegistry.wifiSsidField.readString(value).replace("\t", "");
      int i = FieldRegistry.wifiSignalField.readInt(value);
      int j = FieldRegistry.wifiSecurityField.readInt(value);
      int k = FieldRegistry.wifiStateField.readInt(value);
      WifiNetwork wifiNetwork = new WifiNetwork(this.model.context, ssid, j, i, k);
      // A repeated SSID replaces the earlier entry, so the map holds one network per SSID.
      this.model.wifiNetworks.put(ssid, wifiNetwork);
      List networks = new ArrayList(this.model.wifiNetworks.values());
      // The network's order is its index in the snapshot just taken of the map's values.
      wifiNetwork.setOrder(networks.indexOf(wifiNetwork));
      this.model.firePropertyChange(CameraProperty.StaticWifiList, this.model.wifiNetworks, networks);
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + BleUuids.wifiListUuid + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
