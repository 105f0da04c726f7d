/*
 * Reads the timelapse interval from the characteristic value and mirrors it into the model's
 * videoTimelapseInterval. A TimelapseInterval change is fired before the field is written, so
 * listeners see the old and the new interval. A ByteParseException is logged at warn and error
 * level and leaves the field unchanged.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteField;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

/**
 * Refreshes videoTimelapseInterval from a read.
 */
final class VideoTimelapseIntervalReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  VideoTimelapseIntervalReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    // The field is looked up outside the try, so the catch covers only the readInt call.
    ByteField intervalField = CameraProperty.TimelapseInterval.getTarget();
    try {
      // This reads the same TimelapseInterval field as the photo interval reply. It fires and
      // stores only when the value differs from videoTimelapseInterval.
      int i = intervalField.readInt(characteristic.getValue());
      if (i != this.model.videoTimelapseInterval) {
        // The event must fire before the assignment; swapped, the old value passed in would
        // already equal the new one.
        this.model.firePropertyChange(CameraProperty.TimelapseInterval, Integer.valueOf(this.model.videoTimelapseInterval), Integer.valueOf(i));
        this.model.videoTimelapseInterval = i;
        return;
      } 
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not set " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
