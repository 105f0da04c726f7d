/*
 * Decodes the audio detection settings reply into five model fields: the trigger flag, level,
 * mode, length and interval. Each is read from the same byte array through its CameraProperty
 * target, announced with the held value as the old one, and then stored. An event fires for every
 * field whether or not it changed.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class AudioDetectionReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  AudioDetectionReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    byte[] value = characteristic.getValue();
    try {
      // Fields are parsed and committed one after another. If a later read throws
      // ByteParseException, the fields before it have already been stored and announced, and the
      // rest keep their old values.
      boolean trigger = CameraProperty.AudioDetectionTrigger.getTarget().readBoolean(value);
      this.model.firePropertyChange(CameraProperty.AudioDetectionTrigger, Boolean.valueOf(this.model.audioDetectionTrigger), Boolean.valueOf(trigger));
      this.model.audioDetectionTrigger = trigger;
      // The single int local is reused for the four integer fields; each value is stored before
      // the next read overwrites it.
      int i = CameraProperty.AudioDetectionLevel.getTarget().readInt(value);
      this.model.firePropertyChange(CameraProperty.AudioDetectionLevel, Integer.valueOf(this.model.audioDetectionLevel), Integer.valueOf(i));
      this.model.audioDetectionLevel = i;
      i = CameraProperty.AudioDetectionMode.getTarget().readInt(value);
      this.model.firePropertyChange(CameraProperty.AudioDetectionMode, Integer.valueOf(this.model.audioDetectionMode), Integer.valueOf(i));
      this.model.audioDetectionMode = i;
      i = CameraProperty.AudioDetectionLength.getTarget().readInt(value);
      this.model.firePropertyChange(CameraProperty.AudioDetectionLength, Integer.valueOf(this.model.audioDetectionLength), Integer.valueOf(i));
      this.model.audioDetectionLength = i;
      i = CameraProperty.AudioDetectionInterval.getTarget().readInt(value);
      this.model.firePropertyChange(CameraProperty.AudioDetectionInterval, Integer.valueOf(this.model.audioDetectionInterval), Integer.valueOf(i));
      this.model.audioDetectionInterval = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.AudioDetectionSettings.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
