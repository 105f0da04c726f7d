/*
 * Describes one value at a fixed offset inside a byte array and reads or writes it through
 * BluetoothUtils, turning any caught runtime failure into the checked ByteParseException. A field
 * has a descriptor, an offset and an optional length, where -1 means none. getLength falls back to
 * the descriptor's low nibble, and readInt, readLong, writeInt, writeLong, readSlice and
 * totalLength size themselves by it. The static byteOrderFlag, shared by every instance, makes the
 * int and long methods reverse the field's bytes around the BluetoothUtils call.
 */
package com.obnebex.v360.data.listeners;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.obnebex.common.bluetooth.BluetoothUtils;

public final class ByteField
{
    /**
     * Static and not final, so it holds one value for all fields; changing it switches byte
     * reversal for every ByteField at once.
     */
    private static int byteOrderFlag = 1;

    private final int descriptor;
    private final int offset;
    private final int length;

    public ByteField(int descriptor, int offset) {
        // Length -1 means no explicit length. readRaw, readString and writeString then throw, and
        // getLength uses the descriptor instead.
        this(descriptor, offset, -1);
    }

    public ByteField(int descriptor, int offset, int length)
    {
        this.descriptor = descriptor;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Sums getLength over the fields. A field with length 4 and one with descriptor 0x12 and no
     * length give 6; an empty argument list gives 0.
     */
    public static int totalLength(ByteField ... byteFields)
    {
        int result = 0;

        for (int i =0; i < byteFields.length; i++)
        {
            ByteField field = byteFields[i];
            result += field.getLength();
        }

        return result;
    }

    /**
     * Only a decoded 1 yields true, while 0, 2 or any other value yields false. Unlike readInt, no
     * bytes are reversed.
     */
    public final boolean readBoolean(byte[] bytes)
            throws ByteParseException
    {
        boolean result = true;
        try
        {
            int value = BluetoothUtils.readInteger(bytes, this.descriptor, this.offset);
            if (value == 1)
            {
                result = true;
            }
            else
            {
                result = false;
            }

        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }

        return result;
    }

    public final String readStringWithCharset( byte[] bytes, String charsetName)
            throws ByteParseException
    {

        try
        {
            return BluetoothUtils.toHexString(bytes, this.length, this.offset, charsetName);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    public final int readInt(byte[] bytes)
            throws ByteParseException
    {
        try
        {
            // Reverses a copy, so the caller's array stays unchanged. With offset 2 and length 4,
            // only bytes[2..5] are flipped before decoding from offset 2.
            byte[] tempBytes = bytes;
            int len = getLength();
            if((len > 0) && (byteOrderFlag == 1)) {
                tempBytes = new byte[bytes.length];
                System.arraycopy(bytes, 0, tempBytes, 0, bytes.length);
                BluetoothUtils.reverseBytes(tempBytes, len, this.offset);
            }
            return BluetoothUtils.readInteger(tempBytes, this.descriptor, this.offset);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    /**
     * Uses the same copy-and-reverse steps as readInt, but decodes a long and returns it boxed as
     * Long.
     */
    public final Long readLong(byte[] bytes)
            throws ByteParseException
    {
        try
        {
            byte[] tempBytes = bytes;
            int len = getLength();

            if((len > 0) && (byteOrderFlag == 1)) {
                tempBytes = new byte[bytes.length];
                System.arraycopy(bytes, 0, tempBytes, 0, bytes.length);
                BluetoothUtils.reverseBytes(tempBytes, len, this.offset);
            }
            return BluetoothUtils.readLong(tempBytes, this.descriptor, this.offset);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    public final byte[] readRaw(byte[] bytes)
            throws ByteParseException
    {
        if (this.length == -1)
        {
            throw new ByteParseException(new IllegalStateException("A lenght is required in order to read a raw value"));
        }

        // With offset 4 and length 3 the array needs at least 7 bytes, so a 6-byte array fails
        // here before any copying.
        if(this.length + this.offset > bytes.length)
        {
            throw new ByteParseException(new IllegalStateException("byte lenght must be longer than offset length"));
        }

        try
        {
            byte[] result = new byte[this.length];

            for (int i = 0; i < this.length; i++)
            {
                result[i] = bytes[this.offset + i];
            }

            return result;
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    public final String readString( byte[] bytes)
            throws ByteParseException
    {
        if (this.length == -1)
        {
            throw new ByteParseException(new IllegalStateException("A lenght is required in order to read a string value"));
        }

        try
        {
            String val = BluetoothUtils.readString(bytes, this.length, this.offset);

            return val;
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    /**
     * Encodes true as 1 and false as 0 with no byte reversal, matching readBoolean.
     */
    public final void writeBoolean( byte[] bytes, boolean value)
            throws ByteParseException
    {
        int intValue;
        if (value)
        {
            intValue = 1;
        }
        else
        {
            intValue = 0;
        }

        try
        {
            BluetoothUtils.writeInteger(bytes, intValue, this.descriptor, this.offset);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    /**
     * Turns the string into bytes with the given charset and hands them to copyBytes at the
     * offset; this field's length is not consulted.
     */
    public final void writeHexString( byte[] bytes, String value, String charsetName)
            throws ByteParseException
    {
        try
        {
            byte[] valueBytes = BluetoothUtils.hexToBytes(value, charsetName);
            BluetoothUtils.copyBytes(bytes, valueBytes, this.offset);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    public final void writeInt( byte[] bytes, int value)
            throws ByteParseException
    {
        try
        {
            BluetoothUtils.writeInteger(bytes, value, this.descriptor, this.offset);
            int len = getLength();
            // Reverses the written bytes in place in the caller's array, which mirrors the
            // reversal readInt applies to its copy.
            if((len > 0) && (byteOrderFlag == 1)) {
                BluetoothUtils.reverseBytes(bytes, len, this.offset);
            }
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    public final void writeLong( byte[] bytes, long value)
            throws ByteParseException
    {
        try
        {
            BluetoothUtils.writeLong(bytes, value, this.descriptor, this.offset);
            int len = getLength();
            if((len > 0) && (byteOrderFlag == 1)) {
                BluetoothUtils.reverseBytes(bytes, len, this.offset);
            }
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    /**
     * Hands value and the offset to copyBytes; this field's length is not checked.
     */
    public final void writeRaw( byte[] bytes, byte[] value)
            throws ByteParseException
    {
        try
        {
            BluetoothUtils.copyBytes(bytes, value, this.offset);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException  e)
        {
            throw new ByteParseException(e);
        }
    }

    public final void writeString( byte[] bytes, String value)
            throws ByteParseException
    {
        if (this.length == -1)
        {
            throw new ByteParseException(new IllegalStateException("A lenght is required in order to write a string value"));
        }

        try
        {
            BluetoothUtils.writeString(bytes, value, this.length, this.offset);
        }
        catch(IndexOutOfBoundsException | IllegalArgumentException | NullPointerException e)
        {
            throw new ByteParseException(e);
        }
    }

    // Without an explicit length, the size is taken from the low nibble of the descriptor
    public final int getLength()
    {
       // For example, descriptor 0x14 with no length gives 4. A descriptor whose low nibble is 0
       // gives 0, which skips byte reversal in the int and long methods.
       return this.length != -1 ? this.length : this.descriptor & 0xF;
    }

    public final byte[] readSlice(byte[] bytes)
            throws ByteParseException
    {
        // This check compares against the length only. An offset that pushes the slice past the
        // end is caught below instead, when limit throws IllegalArgumentException.
        if (bytes == null || bytes.length < this.getLength())
        {
            throw new ByteParseException(new IllegalArgumentException("bytes must not be null and at least euqal in size than offset lenght"));
        }

        byte[] result = null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        int start = this.offset;
        int lenght = getLength();
        try
        {
            ((Buffer) buffer).position(start);
            ((Buffer) buffer).limit(start + lenght);
            result = new byte[lenght];

            buffer.get(result);

            return result;
        }
        catch(IllegalArgumentException e)
        {
            throw new ByteParseException(e);
        }

    }
}
