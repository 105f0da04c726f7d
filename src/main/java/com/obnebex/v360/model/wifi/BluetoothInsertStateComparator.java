/*
 * Sorts RemoteBluetoothDevice objects by ascending getState(), giving 0 for equal states; the
 * constructor discards its argument, and a non-device element throws ClassCastException.
 */
package com.obnebex.v360.model.wifi;

import com.obnebex.v360.model.bluetooth.RemoteBluetoothDevice;

import java.util.Comparator;

final class BluetoothInsertStateComparator implements Comparator {

    BluetoothInsertStateComparator(WifiCameraModel outerInstance) {
    }


    @Override
    public final int compare(Object a, Object b) {

        RemoteBluetoothDevice o1 = (RemoteBluetoothDevice) a;
        RemoteBluetoothDevice o2 = (RemoteBluetoothDevice) b;

        return (o1.getState() > o2.getState() ? 1 : (o1.getState() < o2.getState() ? -1 : 0));
    }
}
