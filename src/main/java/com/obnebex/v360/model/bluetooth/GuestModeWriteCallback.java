/*
 * Once the camera acknowledges a guest mode write, the written flag is stored in the model and
 * announced, but only when it differs from the flag held. An equal flag does nothing.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class GuestModeWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private boolean enabled;

  GuestModeWriteCallback(BluetoothCameraModel model, boolean enabled) {
    this.model = model;
    this.enabled = enabled;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.enabled != this.model.guestMode) {
      this.model.firePropertyChange(CameraProperty.GuestMode, Boolean.valueOf(this.model.guestMode), Boolean.valueOf(this.enabled));
      this.model.guestMode = this.enabled;
    } 
  }
}
