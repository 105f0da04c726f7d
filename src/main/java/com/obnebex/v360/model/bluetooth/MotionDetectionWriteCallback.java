/*
 * Applies the five motion detection settings requested by a write to the shared
 * BluetoothCameraModel once the reply succeeds, so listeners see them without a new read. The
 * constructor captures the requested values. onSuccess runs the base handling first, then compares
 * each value with the model field and fires a property change carrying the old model value before
 * overwriting it. The characteristic's content is never read, so what the camera actually stored
 * is not checked here. onFailure is not overridden, so this class writes the model only on
 * success.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

/**
 * Handles the reply to a motion detection write. It stores the values requested at construction.
 */
final class MotionDetectionWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private boolean trigger;
  private int level;
  private int mode;
  private int length;
  private int interval;

  MotionDetectionWriteCallback(BluetoothCameraModel model, boolean trigger, int level, int mode, int length, int interval) {
    this.model = model;
    this.trigger = trigger;
    this.level = level;
    this.mode = mode;
    this.length = length;
    this.interval = interval;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    // The trigger event fires every time. Level, mode, length and interval fire and store only
    // when they differ from the model.
    this.model.firePropertyChange(CameraProperty.MotionDetectionTrigger, Boolean.valueOf(this.model.motionDetectionTrigger), Boolean.valueOf(this.trigger));
    this.model.motionDetectionTrigger = this.trigger;
    // Example: if the model's level is 3 and the requested level is 3, no event fires and the
    // field stays 3. If 5 was requested, listeners get old 3 and new 5, and the field becomes 5.
    if (this.level != this.model.motionDetectionLevel) {
      this.model.firePropertyChange(CameraProperty.MotionDetectionLevel, Integer.valueOf(this.model.motionDetectionLevel), Integer.valueOf(this.level));
      this.model.motionDetectionLevel = this.level;
    } 
    if (this.mode != this.model.motionDetectionMode) {
      this.model.firePropertyChange(CameraProperty.MotionDetectionMode, Integer.valueOf(this.model.motionDetectionMode), Integer.valueOf(this.mode));
      this.model.motionDetectionMode = this.mode;
    } 
    if (this.length != this.model.motionDetectionLength) {
      this.model.firePropertyChange(CameraProperty.MotionDetectionLength, Integer.valueOf(this.model.motionDetectionLength), Integer.valueOf(this.length));
      this.model.motionDetectionLength = this.length;
    } 
    if (this.interval != this.model.motionDetectionInterval) {
      this.model.firePropertyChange(CameraProperty.MotionDetectionInterval, Integer.valueOf(this.model.motionDetectionInterval), Integer.valueOf(this.interval));
      this.model.motionDetectionInterval = this.interval;
    } 
  }
}
