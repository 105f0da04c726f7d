/*
 * Commits the written autoflip flag once the camera acknowledges the write, firing an event from
 * the held flag to the written one without checking for a change. The reply's contents are not
 * read.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class AutoflipWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private boolean enabled;

  AutoflipWriteCallback(BluetoothCameraModel model, boolean enabled) {
    this.model = model;
    this.enabled = enabled;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.firePropertyChange(CameraProperty.Autoflip, Boolean.valueOf(this.model.autoflip), Boolean.valueOf(this.enabled));
    this.model.autoflip = this.enabled;
  }
}
