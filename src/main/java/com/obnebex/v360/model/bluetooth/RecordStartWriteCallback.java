/*
 * Tells listeners that recording has started when a start-recording write succeeds, by firing
 * RecordingOperation from false to true. No model field is stored, and the base onSuccess is not
 * called.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

/**
 * Handles the reply to a start-recording command.
 */
final class RecordStartWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  RecordStartWriteCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) { this.model.firePropertyChange(CameraProperty.RecordingOperation, Boolean.valueOf(false), Boolean.valueOf(true)); }
}
