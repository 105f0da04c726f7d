/*
 * Reads the video effect from a reply and, only when it differs from videoEffect, announces and
 * stores it. A repeated value falls out of the try without any event.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class VideoEffectReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  VideoEffectReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      int i = CameraProperty.VideoEffect.getTarget().readInt(characteristic.getValue());
      if (i != this.model.videoEffect) {
        this.model.firePropertyChange(CameraProperty.VideoEffect, Integer.valueOf(this.model.videoEffect), Integer.valueOf(i));
        this.model.videoEffect = i;
        return;
      } 
    } catch (ByteParseException e) {
      // A parse failure is logged together with the characteristic, and the held effect stays.
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
