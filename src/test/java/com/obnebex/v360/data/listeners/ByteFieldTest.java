/*
 * Checks ByteField, which reads and writes values in a byte array from a format code, an offset
 * and an optional length. Integers are most significant byte first. Strings are cut to the field's
 * byte length at a character boundary and end at the first NUL. Reads or writes that run past the
 * array, and string or raw reads on a field with no length, throw ByteParseException.
 */
package com.obnebex.v360.data.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;

public class ByteFieldTest {

    @Test
    public void integersAreReadAndWrittenMostSignificantByteFirst() throws Exception {
        // A UINT16 at offset 2 reads 0x01 then 0x02 as 0x0102, skipping the two 0x7f bytes.
        byte[] bytes = {0x7f, 0x7f, 0x01, 0x02};
        ByteField field = new ByteField(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
        assertEquals(0x0102, field.readInt(bytes));
        assertArrayEquals("reading leaves the caller's bytes as they were", new byte[] {0x7f, 0x7f, 0x01, 0x02}, bytes);

        ByteField signed = new ByteField(BluetoothGattCharacteristic.FORMAT_SINT16, 1);
        byte[] out = new byte[3];
        // -2 as SINT16 is 0xfffe, written high byte first into out[1] and out[2]; out[0] stays 0.
        signed.writeInt(out, -2);
        assertArrayEquals(new byte[] {0, (byte) 0xff, (byte) 0xfe}, out);
        assertEquals(-2, signed.readInt(out));

        ByteField wide = new ByteField(0x88, 0);
        byte[] longBytes = new byte[8];
        // longBytes[0] holding 0x01 shows that longs are also written high byte first.
        wide.writeLong(longBytes, 0x0102030405060708L);
        assertEquals(0x01, longBytes[0]);
        assertEquals(Long.valueOf(0x0102030405060708L), wide.readLong(longBytes));
    }

    @Test
    public void stringsNeedALengthAndStopAtTheFirstNul() throws Exception {
        // Offset 1 and length 6, so a string may fill bytes 1 to 6 of the eight.
        ByteField name = new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 1, 6);
        byte[] bytes = new byte[8];
        name.writeString(bytes, "cam");
        assertEquals("cam", name.readString(bytes));
        // "camera-name" is cut to six bytes, "camera", and byte 7, past the field, stays 0.
        name.writeString(bytes, "camera-name");
        assertEquals("camera", name.readString(bytes));
        assertEquals(0, bytes[7]);
        // Cut to the field's bytes, not characters, and never inside a character.
        byte[] accented = new byte[8];
        // The one byte left after "abcde" cannot hold é, so é is dropped whole instead of being
        // split.
        name.writeString(accented, "abcde\u00e9");
        assertEquals("abcde", name.readString(accented));
        // Reading stops at the first NUL, so the later 'x', newline and 'y' are never read.
        assertEquals("ab", new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 0, 8).readString(new byte[] {'a', 'b', 0, 'x', '\n', 'y', 0, 0}));

        ByteField noLength = new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        try {
            noLength.readString(bytes);
            fail("a field without a length reads no string");
        } catch (ByteParseException expected) {
        }
        try {
            noLength.readRaw(bytes);
            fail("a field without a length reads no raw bytes");
        } catch (ByteParseException expected) {
        }
    }

    @Test
    public void rangesPastTheEndAreParseErrors() throws Exception {
        byte[] bytes = new byte[4];
        try {
            // A UINT32 at offset 1 needs bytes 1 to 4, one past the end of a four-byte array.
            new ByteField(BluetoothGattCharacteristic.FORMAT_UINT32, 1).readInt(bytes);
            fail();
        } catch (ByteParseException expected) {
        }
        try {
            // Length 3 at offset 2 needs bytes 2 to 4.
            new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 2, 3).readRaw(bytes);
            fail();
        } catch (ByteParseException expected) {
        }
        try {
            // Writes are range-checked too: a UINT16 at offset 3 would reach byte 4.
            new ByteField(BluetoothGattCharacteristic.FORMAT_UINT16, 3).writeInt(bytes, 1);
            fail();
        } catch (ByteParseException expected) {
        }
        assertArrayEquals(new byte[] {3, 4}, new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 2, 2).readRaw(new byte[] {1, 2, 3, 4}));
        // readSlice takes the format's own width, two bytes for UINT16, starting at the offset.
        assertArrayEquals(new byte[] {2, 3}, new ByteField(BluetoothGattCharacteristic.FORMAT_UINT16, 1).readSlice(new byte[] {1, 2, 3, 4}));
    }

    @Test
    public void onlyOneReadsAsTrue() throws Exception {
        ByteField flag = new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        assertTrue(flag.readBoolean(new byte[] {1}));
        // Any byte other than 1 reads as false, 2 included.
        assertFalse(flag.readBoolean(new byte[] {2}));
        byte[] bytes = new byte[1];
        flag.writeBoolean(bytes, true);
        assertEquals(1, bytes[0]);
    }

    @Test
    public void lengthsComeFromTheFormatUnlessGiven() {
        assertEquals(2, new ByteField(BluetoothGattCharacteristic.FORMAT_UINT16, 0).getLength());
        assertEquals(6, new ByteField(BluetoothGattCharacteristic.FORMAT_UINT16, 0, 6).getLength());
        // A two-byte field at 0 and a six-byte field at 2 together span bytes 0 to 7, giving 8.
        assertEquals(8, ByteField.totalLength(new ByteField(BluetoothGattCharacteristic.FORMAT_UINT16, 0),
                new ByteField(BluetoothGattCharacteristic.FORMAT_UINT8, 2, 6)));
    }
}
