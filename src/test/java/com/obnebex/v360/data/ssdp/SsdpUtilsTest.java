/*
 * Checks SsdpUtils.getHeader on a packet whose buffer holds more bytes than its length. Header
 * names match in any case, values lose their surrounding spaces, and a header that lies only past
 * the packet length reads as "".
 */
package com.obnebex.v360.data.ssdp;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SsdpUtilsTest {

    @Test
    public void headersAreFoundWithoutRegardToCaseAndOnlyInsideThePacketLength() {
        byte[] buffer = new byte[512];
        byte[] answer = ("HTTP/1.1 200 OK\r\n"
                + "st: vsn-cam\r\n"
                + "SERVER:  Linux/3.0 UPnP/1.0 cam/1.0 (192.168.0.1 H123) \r\n"
                + "Location: http://192.168.0.1:80/desc.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(answer, 0, buffer, 0, answer.length);
        // These bytes sit inside the 512-byte buffer but after the packet length.
        byte[] stale = "USN: stale\r\n".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(stale, 0, buffer, answer.length, stale.length);
        DatagramPacket packet = new DatagramPacket(buffer, answer.length);

        assertEquals("vsn-cam", SsdpUtils.getHeader(packet, "ST"));
        assertEquals("Linux/3.0 UPnP/1.0 cam/1.0 (192.168.0.1 H123)", SsdpUtils.getHeader(packet, "SERVER"));
        assertEquals("http://192.168.0.1:80/desc.xml", SsdpUtils.getHeader(packet, "LOCATION"));
        assertEquals("", SsdpUtils.getHeader(packet, "USN"));
    }
}
