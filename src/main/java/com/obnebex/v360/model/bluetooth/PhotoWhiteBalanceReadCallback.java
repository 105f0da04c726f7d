/*
 * Reads the photo white balance from a reply, fires an event from the held value to the new one
 * and stores it, without a change check. Parse failures are logged with the characteristic, and
 * the held value stays.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoWhiteBalanceReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  PhotoWhiteBalanceReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // Unlike PhotoEffectReadCallback, this callback still produces an event when the value is
      // repeated.
      int i = CameraProperty.PhotoWhiteBalance.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.PhotoWhiteBalance, Integer.valueOf(this.model.photoWhiteBalance), Integer.valueOf(i));
      this.model.photoWhiteBalance = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
