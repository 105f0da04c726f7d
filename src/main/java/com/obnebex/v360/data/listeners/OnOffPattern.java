/*
 * Seven-byte all-zero and all-one patterns; getBytes hands out the shared array itself, not a
 * copy.
 */
package com.obnebex.v360.data.listeners;

public enum OnOffPattern
{
    Off(new byte[] { 0, 0, 0, 0, 0, 0, 0 }),
    On(new byte[] { 1, 1, 1, 1, 1, 1, 1} );

    private byte[] bytes;

    OnOffPattern(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public final byte[] getBytes()
    {
        return this.bytes;
    }
}
