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
final class a$6 extends BluetoothCallback {
  private BluetoothCameraModel model;

  a$6(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      String name = FieldRegistry.cameraNameField.readString(characteristic.getValue());
      // The event fires but cameraName is not assigned here. A later event will still carry the
      // same old name.
      this.model.firePropertyChange(CameraProperty.CameraName, this.model.cameraName, name);
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.CameraName.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
