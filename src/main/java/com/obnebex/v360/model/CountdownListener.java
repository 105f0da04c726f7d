/*
 * Receives countdown time updates in milliseconds and a finish signal, besides property change
 * events.
 */
package com.obnebex.v360.model;

import java.beans.PropertyChangeListener;

public interface CountdownListener extends PropertyChangeListener {

    void onTimeChanged(int timeInMs);

    void onFinished();
}
