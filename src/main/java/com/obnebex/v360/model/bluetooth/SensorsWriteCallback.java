/*
 * After the camera acknowledges a sensors write, stores the written flag in sensorsEnabled, the
 * field that SensorsReadCallback derives from raw bytes. An event is fired first, with no change
 * check.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class SensorsWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private boolean enabled;

  SensorsWriteCallback(BluetoothCameraModel model, boolean enabled) {
    this.model = model;
    this.enabled = enabled;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    this.model.firePropertyChange(CameraProperty.Sensors, Boolean.valueOf(this.model.sensorsEnabled), Boolean.valueOf(this.enabled));
    this.model.sensorsEnabled = this.enabled;
  }
}
