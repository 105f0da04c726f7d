/*
 * Commits a written USB mode after acknowledgement. Only when it differs from the held mode does
 * it fire USBMode from the held value to the written one and store it. The reply bytes are
 * ignored.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class UsbModeWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int mode;

  UsbModeWriteCallback(BluetoothCameraModel model, int mode) {
    this.model = model;
    this.mode = mode;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.mode != this.model.usbMode) {
      this.model.firePropertyChange(CameraProperty.USBMode, Integer.valueOf(this.model.usbMode), Integer.valueOf(this.mode));
      this.model.usbMode = this.mode;
    } 
  }
}
