/*
 * Parses the timelapse interval from a read reply and stores it in photoTimelapseInterval, firing
 * the change event first so listeners receive both the old and the new interval. No comparison is
 * made, so an unchanged value still notifies.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

/**
 * Refreshes photoTimelapseInterval from a read.
 */
final class PhotoTimelapseIntervalReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  PhotoTimelapseIntervalReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      int i = CameraProperty.TimelapseInterval.getTarget().readInt(characteristic.getValue());
      // This uses the same TimelapseInterval property as the video interval reply, which stores
      // into videoTimelapseInterval instead.
      this.model.firePropertyChange(CameraProperty.TimelapseInterval, Integer.valueOf(this.model.photoTimelapseInterval), Integer.valueOf(i));
      this.model.photoTimelapseInterval = i;
      return;
    } catch (ByteParseException e) {
      // A parse failure comes from readInt, before either step runs, so no event fires and
      // photoTimelapseInterval keeps its previous value.
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
