/*
 * Reads the USB mode from a reply and announces and stores it only when it differs from usbMode.
 * An equal value leaves both the model and listeners untouched.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class UsbModeReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  UsbModeReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // UsbModeWriteCallback sets the same field after a write.
      int i = CameraProperty.USBMode.getTarget().readInt(characteristic.getValue());
      if (i != this.model.usbMode) {
        this.model.firePropertyChange(CameraProperty.USBMode, Integer.valueOf(this.model.usbMode), Integer.valueOf(i));
        this.model.usbMode = i;
        return;
      } 
    } catch (ByteParseException e) {
      // A parse failure is logged together with the characteristic, and usbMode is kept.
      BluetoothCameraModel.logger.warn("Could not set " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
