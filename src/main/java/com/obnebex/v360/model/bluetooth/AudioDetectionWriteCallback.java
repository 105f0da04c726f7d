/*
 * Applies an audio detection write to the model once the camera acknowledges it, using the five
 * values fixed at construction rather than anything in the reply. Each property event carries the
 * model's previous value, so it is fired before that model field is overwritten. Failures fall to
 * the inherited onFailure and leave the model untouched.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

/**
 * Handles the reply to an audio detection write. It stores the values requested at construction.
 */
final class AudioDetectionWriteCallback extends BluetoothCallback {
  /**
   * Model whose audio detection fields supply the old values and are then overwritten.
   */
  private BluetoothCameraModel model;
  private boolean trigger;
  private int level;
  private int mode;
  private int length;
  private int interval;

  AudioDetectionWriteCallback(BluetoothCameraModel model, boolean trigger, int level, int mode, int length, int interval) {
    this.model = model;
    this.trigger = trigger;
    this.level = level;
    this.mode = mode;
    this.length = length;
    this.interval = interval;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    // The reply value itself is not parsed here, and only the base handling sees the
    // characteristic.
    super.onSuccess(characteristic);
    // The trigger event fires every time. Level, mode, length and interval fire and store only
    // when they differ from the model.
    this.model.firePropertyChange(CameraProperty.AudioDetectionTrigger, Boolean.valueOf(this.model.audioDetectionTrigger), Boolean.valueOf(this.trigger));
    this.model.audioDetectionTrigger = this.trigger;
    // Example: with the model at level 3, a request of 3 fires no level event and the field stays
    // 3, while a request of 5 fires 3 to 5 and stores 5.
    if (this.level != this.model.audioDetectionLevel) {
      this.model.firePropertyChange(CameraProperty.AudioDetectionLevel, Integer.valueOf(this.model.audioDetectionLevel), Integer.valueOf(this.level));
      this.model.audioDetectionLevel = this.level;
    } 
    if (this.mode != this.model.audioDetectionMode) {
      this.model.firePropertyChange(CameraProperty.AudioDetectionMode, Integer.valueOf(this.model.audioDetectionMode), Integer.valueOf(this.mode));
      this.model.audioDetectionMode = this.mode;
    } 
    if (this.length != this.model.audioDetectionLength) {
      this.model.firePropertyChange(CameraProperty.AudioDetectionLength, Integer.valueOf(this.model.audioDetectionLength), Integer.valueOf(this.length));
      this.model.audioDetectionLength = this.length;
    } 
    if (this.interval != this.model.audioDetectionInterval) {
      this.model.firePropertyChange(CameraProperty.AudioDetectionInterval, Integer.valueOf(this.model.audioDetectionInterval), Integer.valueOf(this.interval));
      this.model.audioDetectionInterval = this.interval;
    } 
  }
}
