/*
 * Gives the power, capture and record buttons fixed codes 0, 1 and 2 through getValue.
 */
package com.obnebex.v360.data.listeners;

public enum ButtonType {
    PowerButton(0),
    CaptureButton(1),
    RecordButton(2);

    private int value;

    ButtonType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
