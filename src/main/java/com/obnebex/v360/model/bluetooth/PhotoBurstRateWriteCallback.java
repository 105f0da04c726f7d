/*
 * Once the camera acknowledges a burst rate write, the written rate replaces the held one and is
 * announced, but only when the two differ. For example, writing 3 while 3 is held does nothing.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.CameraProperty;

final class PhotoBurstRateWriteCallback extends BluetoothCallback {
  private BluetoothCameraModel model;
  private int rate;

  PhotoBurstRateWriteCallback(BluetoothCameraModel model, int rate) {
    this.model = model;
    this.rate = rate;
  }

  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    super.onSuccess(characteristic);
    if (this.rate != this.model.photoBurstRate) {
      this.model.firePropertyChange(CameraProperty.PhotoBurstRate, Integer.valueOf(this.model.photoBurstRate), Integer.valueOf(this.rate));
      this.model.photoBurstRate = this.rate;
    } 
  }
}
