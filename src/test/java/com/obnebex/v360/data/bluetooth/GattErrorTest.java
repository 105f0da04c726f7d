/*
 * Checks GattError.fromCode: 0x05 and 0x03 map to their own constants and messages, while 0 and
 * 0x85 both give GattFailure.
 */
package com.obnebex.v360.data.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GattErrorTest {

    @Test
    public void statusCodesMapToTheirErrorAndUnknownOnesToGeneralFailure() {
        assertEquals(GattError.GattInsufficientAuthentication, GattError.fromCode(0x05));
        assertEquals("Write not permitted", GattError.fromCode(0x03).getMessage());
        assertEquals(GattError.GattFailure, GattError.fromCode(0));
        assertEquals(GattError.GattFailure, GattError.fromCode(0x85));
    }
}
