/*
 * Mirrors the white balance read from the camera into the model's videoWhiteBalance, publishing a
 * VideoWhiteBalance change with the previous value first. A parse failure is logged and skips both
 * the event and the assignment.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoWhiteBalanceReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  VideoWhiteBalanceReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      int i = CameraProperty.VideoWhiteBalance.getTarget().readInt(characteristic.getValue());
      // Called on every successful parse, even when the read value equals the stored one, because
      // no comparison is made first.
      this.model.firePropertyChange(CameraProperty.VideoWhiteBalance, Integer.valueOf(this.model.videoWhiteBalance), Integer.valueOf(i));
      this.model.videoWhiteBalance = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
