/*
 * A mutable static port, 4560 unless some code reassigns it.
 */
package com.obnebex.v360.data.listeners;

public final class PortConfig
{
    public static int port = 4560;
}
