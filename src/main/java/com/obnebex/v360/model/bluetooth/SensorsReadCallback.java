/*
 * Reads the raw sensor bytes from a reply and reduces them to one enabled flag, which is announced
 * against sensorsEnabled and then stored.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class SensorsReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  SensorsReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    boolean allZero;
    super.onSuccess(characteristic);
    try {
      byte[] sensors = CameraProperty.Sensors.getTarget().readRaw(characteristic.getValue());
      // Only the first seven bytes are summed, so the raw field must hold at least seven. For
      // example, seven zero bytes sum to 0 and report the sensors as disabled, while the bytes
      // 0,0,1,0,0,0,0 sum to 1 and report them as enabled.
      int sum = sensors[0] + sensors[1] + sensors[2] + sensors[3] + sensors[4] + sensors[5] + sensors[6];
      if (sum == 0) {
        allZero = true;
      } else {
        allZero = false;
      } 
      this.model.firePropertyChange(CameraProperty.Sensors, Boolean.valueOf(this.model.sensorsEnabled), Boolean.valueOf(allZero ^ true));
      this.model.sensorsEnabled = !allZero;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
