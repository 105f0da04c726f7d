/*
 * Logs each property change at verbose level through BluetoothCameraModel's logger, with the
 * property name, old value and new value. The countdown callbacks do nothing, and the model passed
 * to the constructor is not kept.
 */
package com.obnebex.v360.model.bluetooth;

import com.obnebex.v360.model.CountdownListener;

import java.beans.PropertyChangeEvent;

final class PropertyLogger implements CountdownListener {
    private PropertyLogger(BluetoothCameraModel model) {
    }

    // Package-private entry point used by the owning model
    PropertyLogger(BluetoothCameraModel model, byte unused) {
        this(model);
    }

    @Override
    public final void onTimeChanged(int secondsRemaining) {
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        BluetoothCameraModel.logger.verbose("Property " + evt.getPropertyName() + " changed from: " + evt.getOldValue() + " to: " + evt.getNewValue());
    }
}
