/*
 * Applies an update for one scanned wifi network. Its SSID, signal, security and state are decoded
 * into a WifiNetwork, which replaces any entry under that SSID in the model's map. The refreshed
 * list is then passed to updateWifiList with a null old value.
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

final class WifiUpdateNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  WifiUpdateNotificationCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    try {
      // Tabs are removed from the SSID so it matches the key under which
      // WifiListNotificationCallback stored the network.
      String ssid = FieldRegistry.wifiSsidField.readString(value).replace("\t", "");
      // An SSID not yet in the map only draws a warning; the network is still added.
      if (!this.model.wifiNetworks.containsKey(ssid))
        BluetoothCameraModel.logger.warn("Received update for WiFi device, which was not initially reported by BHINST"); 
      int i = FieldRegistry.wifiSignalField.readInt(value);
      int j = FieldRegistry.wifiSecurityField.readInt(value);
      int k = FieldRegistry.wifiStateField.readInt(value);
      WifiNetwork wifiNetwork = new WifiNetwork(this.model.context, ssid, j, i, k);
      this.model.wifiNetworks.put(ssid, wifiNetwork);
      List networks = new ArrayList(this.model.wifiNetworks.values());
      // The order is the network's index in a snapshot taken right after the put, so it reflects
      // the map after this update.
      wifiNetwork.setOrder(networks.indexOf(wifiNetwork));
      BluetoothCameraModel.updateWifiList(this.model, CameraProperty.StaticWifiList, null, networks);
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + BleUuids.wifiUpdateUuid + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
