/*
 * Reads the camera's autoflip flag from a reply, announces it against the model's held value and
 * stores it. A parse failure is logged and the model keeps its flag.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class AutoflipReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  AutoflipReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // No comparison guards the event, so it fires even when the camera reports the flag already
      // held.
      boolean enabled = CameraProperty.Autoflip.getTarget().readBoolean(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.Autoflip, Boolean.valueOf(this.model.autoflip), Boolean.valueOf(enabled));
      this.model.autoflip = enabled;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.AudioDetectionSettings.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
