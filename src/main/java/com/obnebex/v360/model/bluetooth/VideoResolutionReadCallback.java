/*
 * Reads the video resolution from a reply, fires an event from the held value and stores the new
 * one, even when they are equal. Parse failures are logged with the characteristic, and the field
 * is kept.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoResolutionReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  VideoResolutionReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // This is the same field that VideoResolutionWriteCallback sets, though that callback checks
      // for a change first.
      int i = CameraProperty.VideoResolution.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.VideoResolution, Integer.valueOf(this.model.videoResolution), Integer.valueOf(i));
      this.model.videoResolution = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
