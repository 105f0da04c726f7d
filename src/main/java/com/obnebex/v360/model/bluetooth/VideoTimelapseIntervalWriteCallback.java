/*
 * Commits a written video timelapse interval after acknowledgement. When it differs from
 * videoTimelapseInterval, the change is announced under the TimelapseInterval property and then
 * stored; an equal interval does nothing.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoTimelapseIntervalWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int interval;

  VideoTimelapseIntervalWriteCallback(BluetoothCameraModel model, int interval) {
    this.model = model;
    this.interval = interval;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.interval != this.model.videoTimelapseInterval) {
      this.model.firePropertyChange(CameraProperty.TimelapseInterval, Integer.valueOf(this.model.videoTimelapseInterval), Integer.valueOf(this.interval));
      this.model.videoTimelapseInterval = this.interval;
    } 
  }
}
