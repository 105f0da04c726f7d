/*
 * Commits a written video resolution after acknowledgement, announcing and storing it only when
 * videoResolution held a different value. For example, with 1 held and 3 written, the event fires
 * from 1 to 3 and 3 is stored.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoResolutionWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int resolution;

  VideoResolutionWriteCallback(BluetoothCameraModel model, int resolution) {
    this.model = model;
    this.resolution = resolution;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.resolution != this.model.videoResolution) {
      this.model.firePropertyChange(CameraProperty.VideoResolution, Integer.valueOf(this.model.videoResolution), Integer.valueOf(this.resolution));
      this.model.videoResolution = this.resolution;
    } 
  }
}
