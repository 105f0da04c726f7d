/*
 * Decodes the motion detection settings reply into the model's trigger flag, level, mode, length
 * and interval. For each one it fires an event against the held value and stores the new value,
 * whether or not it changed. It follows AudioDetectionReadCallback field for field.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class MotionDetectionReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  MotionDetectionReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // Each field is read from a fresh getValue call, and fields are committed in order. A
      // ByteParseException on, say, the mode read leaves the trigger and level already updated,
      // while mode, length and interval stay untouched.
      boolean trigger = CameraProperty.MotionDetectionTrigger.getTarget().readBoolean(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.MotionDetectionTrigger, Boolean.valueOf(this.model.motionDetectionTrigger), Boolean.valueOf(trigger));
      this.model.motionDetectionTrigger = trigger;
      int i = CameraProperty.MotionDetectionLevel.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.MotionDetectionLevel, Integer.valueOf(this.model.motionDetectionLevel), Integer.valueOf(i));
      this.model.motionDetectionLevel = i;
      i = CameraProperty.MotionDetectionMode.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.MotionDetectionMode, Integer.valueOf(this.model.motionDetectionMode), Integer.valueOf(i));
      this.model.motionDetectionMode = i;
      i = CameraProperty.MotionDetectionLength.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.MotionDetectionLength, Integer.valueOf(this.model.motionDetectionLength), Integer.valueOf(i));
      this.model.motionDetectionLength = i;
      i = CameraProperty.MotionDetectionInterval.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.MotionDetectionInterval, Integer.valueOf(this.model.motionDetectionInterval), Integer.valueOf(i));
      this.model.motionDetectionInterval = i;
      return;
    } catch (ByteParseException e) {
      // The warning names the MotionDetectionSettings endpoint; fields already stored are not
      // rolled back.
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.MotionDetectionSettings.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
