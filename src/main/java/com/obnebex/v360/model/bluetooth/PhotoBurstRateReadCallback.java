/*
 * Reads the photo burst rate from a reply, announces it against the held rate and stores it, with
 * no change check. A parse failure is logged with the PhotoBurstMode endpoint UUID, and the rate
 * is kept.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoBurstRateReadCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  PhotoBurstRateReadCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    try {
      // This is the same field that PhotoBurstRateWriteCallback updates after a write, so reads
      // and writes both settle on photoBurstRate.
      int i = CameraProperty.PhotoBurstRate.getTarget().readInt(characteristic.getValue());
      this.model.firePropertyChange(CameraProperty.PhotoBurstRate, Integer.valueOf(this.model.photoBurstRate), Integer.valueOf(i));
      this.model.photoBurstRate = i;
      return;
    } catch (ByteParseException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + ApiEndpoint.PhotoBurstMode.getUuid() + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
      return;
    } 
  }
}
