/*
 * Parses the camera info reply into the serial number, name and firmware version, stores them in
 * the model and reports the version to EventTracker. The reply layout is chosen by length: an
 * exact match with the combined registry fields selects those fields, and any other length falls
 * back to the CameraProperty targets. All three events fire before any field is assigned. A parse
 * failure logs the error and leaves the model as it was.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteField;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.FieldRegistry;

final class CameraInfoReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraInfoReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    try {
      String serial;
      String name;
      String version;
      // When the reply length equals totalLength of the three registry fields, the registry layout
      // is read. A reply of any other length, shorter or longer, is read through the property
      // targets.
      if (ByteField.totalLength(FieldRegistry.cameraInfoNameField, FieldRegistry.cameraSerialField, FieldRegistry.cameraInfoVersionField) == value.length) {
        serial = FieldRegistry.cameraSerialField.readString(value);
        name = FieldRegistry.cameraInfoNameField.readString(value);
        version = FieldRegistry.cameraInfoVersionField.readString(value);
      } else {
        serial = CameraProperty.CameraInfoSerial.getTarget().readString(value);
        name = CameraProperty.CameraInfoName.getTarget().readString(value);
        version = CameraProperty.CameraInfoVersion.getTarget().readString(value);
      } 
      this.model.firePropertyChange(CameraProperty.CameraInfoSerial, this.model.cameraInfoSerial, serial);
      // The name event compares against cameraName, the same field that CameraNameWriteCallback
      // updates after a rename.
      this.model.firePropertyChange(CameraProperty.CameraInfoName, this.model.cameraName, name);
      this.model.firePropertyChange(CameraProperty.CameraInfoVersion, this.model.cameraInfoVersion, version);
      this.model.cameraName = name;
      this.model.cameraInfoVersion = version;
      this.model.cameraInfoSerial = serial;
      com.b.a.a_2.a("camera_firmware_version", this.model.cameraInfoVersion);
      com.b.a.a_2.a("camera_serial_number", this.model.cameraInfoSerial);
      EventTracker.getInstance().trackOnce(TrackingCategory.Setting, TrackingAction.FirmwareInstalled, this.model.cameraInfoVersion);
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
