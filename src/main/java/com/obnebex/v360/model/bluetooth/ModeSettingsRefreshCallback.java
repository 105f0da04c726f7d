/*
 * Reads the camera mode field of a reply and hands the whole reply to the model's handler for that
 * mode: still for 0, video for 1, timelapse for 2.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.FieldRegistry;

final class ModeSettingsRefreshCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  ModeSettingsRefreshCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      int i = FieldRegistry.cameraModeField.readInt(characteristic.getValue());
      switch (i) {
        case 0:
          BluetoothCameraModel.handleStillMode(this.model, characteristic.getValue());
          break;
        case 1:
          BluetoothCameraModel.handleVideoMode(this.model, characteristic.getValue());
          break;
        case 2:
          BluetoothCameraModel.handleTimelapseMode(this.model, characteristic.getValue());
          break;
        // Mode values outside 0 to 2 leave the model untouched and log nothing.
        default:
          return;
      } 
    } catch (ByteParseException e) {
      // A parse failure is logged at error level only, and no handler runs.
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
