/*
 * Checked wrapper for the runtime exception a ByteField read or write caught.
 */
package com.obnebex.v360.data.listeners;

public final class ByteParseException
        extends Exception
{
    public ByteParseException(Throwable ex)
    {
        super(ex);
    }
}
