/*
 * Reads the boolean result of a disassociate-remote-device check from a notification and passes it
 * on as a property change. The model stores nothing for it.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class DisassociateCheckNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  DisassociateCheckNotificationCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      boolean result = CameraProperty.DisassociateRemoteDeviceCheckResult.getTarget().readBoolean(characteristic.getValue());
      // With no held value to compare against, the result is passed as both the old and the new
      // value.
      this.model.firePropertyChange(CameraProperty.DisassociateRemoteDeviceCheckResult, Boolean.valueOf(result), Boolean.valueOf(result));
      return;
    } catch (ByteParseException e) {
      // A parse failure is logged and no event fires.
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
