/*
 * Reads the photo exposure from a reply, fires an event from the held value and stores the new
 * one, with no change check. A parse failure is logged with the PhotoExposure endpoint UUID.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoExposureReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  PhotoExposureReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // The photoExposure field is shared with PhotoExposureWriteCallback, which does check for a
      // change first.
      int i = CameraProperty.PhotoExposure.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.PhotoExposure, Integer.valueOf(this.model.photoExposure), Integer.valueOf(i));
      this.model.photoExposure = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.PhotoExposure.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
