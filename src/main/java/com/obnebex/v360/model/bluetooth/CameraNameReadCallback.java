/*
 * Parses the camera name from a read reply with the registry's name field and publishes it to the
 * model through a property change event.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.FieldRegistry;

/**
 * Publishes a camera name read.
 */
final class CameraNameReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraNameReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      String name = FieldRegistry.cameraNameField.readString(characteristic.getValue());
      // cameraName is assigned before the event fires, so later events carry the current name.
      String oldName = this.model.cameraName;
      this.model.cameraName = name;
      this.model.firePropertyChange(CameraProperty.CameraName, oldName, name);
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.CameraName.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
