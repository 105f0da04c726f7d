/*
 * Reads the photo resolution from a reply, announces it against photoResolution and stores it,
 * firing even when the value is unchanged. On a parse failure the PhotoResolution endpoint UUID is
 * logged and the field is kept.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoResolutionReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  PhotoResolutionReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // Only one field is read, so there is no partial update: the field either changes completely
      // or not at all.
      int i = CameraProperty.PhotoResolution.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.PhotoResolution, Integer.valueOf(this.model.photoResolution), Integer.valueOf(i));
      this.model.photoResolution = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.PhotoResolution.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
