/*
 * Numbers fourteen status fields 1 to 14; getValue returns that number, which is one more than
 * ordinal().
 */
package com.obnebex.v360.data.listeners;

public enum StatusField
{

    SwitchMode(1),
    PowerStatus(2),
    RecordStatus(3),
    BatteryLevel(4),
    PowerSource(5),
    StaLevel(6),
    MemoryUsage(7),
    HDMIstatus(8),
    GuestMode(9),
    MemPic(10),
    MemVid(11),
    SDCard(12),
    TempLevel(13),
    MediaStorageInfo(14);

    private int value;

    StatusField(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return this.value;
    }
}
