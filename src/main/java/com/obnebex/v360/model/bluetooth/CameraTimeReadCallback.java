/*
 * Decodes the camera time reply as a long, announces it against the model's lastChangeTime and
 * stores it there. A parse failure is logged with the CameraTime endpoint UUID, and the stored
 * time is kept.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class CameraTimeReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  CameraTimeReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // The event fires on every reply, even when the time read equals the time held.
      long time = CameraProperty.CameraTime.getTarget().readLong(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.CameraTime, Long.valueOf(this.model.lastChangeTime), Long.valueOf(time));
      this.model.lastChangeTime = time;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.CameraTime.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
