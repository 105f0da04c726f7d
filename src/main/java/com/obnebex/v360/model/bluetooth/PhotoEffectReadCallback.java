/*
 * Reads the photo effect value from a reply and announces and stores it, but only when it differs
 * from the held effect. An equal value falls through the try with nothing done.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoEffectReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  PhotoEffectReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      int i = CameraProperty.PhotoEffect.getTarget().readInt(characteristic.getValue());
      if (i != this.model.photoEffect) {
        this.model.firePropertyChange(CameraProperty.PhotoEffect, Integer.valueOf(this.model.photoEffect), Integer.valueOf(i));
        this.model.photoEffect = i;
        return;
      } 
    } catch (ByteParseException e) {
      // A parse failure is logged together with the characteristic, and the held effect is kept.
      BluetoothCameraModel.logger.warn("Could not set " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
