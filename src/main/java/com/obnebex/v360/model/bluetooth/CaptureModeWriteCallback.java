/*
 * Tracks the outcome of a capture mode write. On success the requested mode becomes the model's
 * current mode and the recording flags are set for it. On failure, while still connected, a
 * CameraMode event is fired from the requested mode back to the held mode.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.model.CaptureMode;

final class CaptureModeWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private CaptureMode mode;

  CaptureModeWriteCallback(BluetoothCameraModel model, CaptureMode mode) {
    this.model = model;
    this.mode = mode;
  }

  @Override
  public final void onFailure(int errorCode) {
    super.onFailure(errorCode);
    // Old and new are given in reverse here: the requested mode is the old value and the unchanged
    // currentMode is the new one.
    if (this.model.connection.isConnected())
      this.model.firePropertyChange(CameraProperty.CameraMode, this.mode, this.model.currentMode); 
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.currentMode = this.mode;
    // No CameraMode event is fired on success; only the recording flags change. Any mode other
    // than PhotoBurst and VideoTimelapse clears the still and video flags.
    if (this.model.currentMode == CaptureMode.PhotoBurst) {
      BluetoothCameraModel.setPhotoBurstRecording(this.model, true);
      BluetoothCameraModel.setPhotoTimelapseRecording(this.model, false);
    } else if (this.model.currentMode == CaptureMode.VideoTimelapse) {
      BluetoothCameraModel.setVideoBurstRecording(this.model, false);
      BluetoothCameraModel.setVideoTimelapseRecording(this.model, true);
    } else {
      BluetoothCameraModel.setStillRecording(this.model, false);
      BluetoothCameraModel.setVideoRecording(this.model, false);
    } 
  }
}
