/*
 * Compares two remote devices only by their state value and holds no state of its own, discarding
 * the model passed to the constructor.
 */
package com.obnebex.v360.model.bluetooth;

import java.util.Comparator;

/**
 * Orders remote devices by ascending getState(). Equal states compare as 0.
 */
final class DeviceRemovedStateComparator implements Comparator {
  DeviceRemovedStateComparator(BluetoothCameraModel model) {}

  @Override
  public final int compare(Object o1, Object o2) {
    // Both arguments must be RemoteBluetoothDevice, or the cast throws ClassCastException.
    RemoteBluetoothDevice first = (RemoteBluetoothDevice)o1;
    RemoteBluetoothDevice second = (RemoteBluetoothDevice)o2;
    return (first.getState() > second.getState()) ? 1 : ((first.getState() < second.getState()) ? -1 : 0);
  }
}
