/*
 * Compares remote devices by state alone, with the smaller state first and equal states as 0, and
 * the constructor's model is not kept.
 */
package com.obnebex.v360.model.bluetooth;

import java.util.Comparator;

final class DeviceUpdateStateComparator implements Comparator {
  DeviceUpdateStateComparator(BluetoothCameraModel model) {}

  @Override
  public final int compare(Object o1, Object o2) {
    RemoteBluetoothDevice first = (RemoteBluetoothDevice)o1;
    RemoteBluetoothDevice second = (RemoteBluetoothDevice)o2;
    return (first.getState() > second.getState()) ? 1 : ((first.getState() < second.getState()) ? -1 : 0);
  }
}
