/*
 * Defines four service UUIDs. BleUuids maps characteristics under the first three and none under
 * fourthUuid, and the static block lists all four in the private allUuids.
 */
package com.obnebex.v360.data.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ServiceUuidRegistry
{
    public final static UUID primaryUuid = new UUID(0x0000FF0000001000L, 0x800000805F9B34FBL);
    public final static UUID secondaryUuid = new UUID(0x0000FF7000001000L, 0x800000805F9B34FBL);
    private static UUID fourthUuid = new UUID(0x0000FFE000001000L, 0x800000805F9B34FBL);
    /**
     * Shares the low word 0xB000000000000000 with the three F000 characteristics in BleUuids.
     */
    public final static UUID tertiaryUuid = new UUID(0xF000FF7001234000L, 0xB000000000000000L);
    private static List<UUID> allUuids = new ArrayList<>();

    static
    {
        allUuids.add(primaryUuid);
        allUuids.add(secondaryUuid);
        allUuids.add(tertiaryUuid);
        allUuids.add(fourthUuid);
    }

}
