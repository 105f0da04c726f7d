/*
 * Default and Off both carry 0, so getValue cannot tell them apart.
 */
package com.obnebex.v360.data.listeners;

public enum ToggleState
{
    Default(0),
    Off(0),
    On(1);


    private int value;

    ToggleState(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return this.value;
    }
}
