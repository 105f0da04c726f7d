/*
 * Codes the firmware steps check, download and update as 0, 1 and 2 via getValue.
 */
package com.obnebex.v360.data.listeners;

public enum FirmwareAction
{
    Check(0),
    Download(1),
    Update(2);


    private int value;

    FirmwareAction(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return this.value;
    }
}
