package com.obnebex.v360.data.ssdp;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Reading SSDP answers and choosing the network interface for the multicast group.
 */
public final class SsdpUtils {

    private SsdpUtils() {
    }

    /**
     * The value of a header of the HTTP-style message in the packet, trimmed; the name is matched
     * without regard to case. An absent header gives an empty string.
     */
    public static String getHeader(DatagramPacket packet, String name) {
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    /**
     * The first interface that is up, not a loopback and has an IPv4 address (the Wi-Fi one on a
     * phone), or null if there is none. The system property v360.ssdp.interface names another.
     */
    public static NetworkInterface getWifiInterface() {
        try {
            String name = System.getProperty("v360.ssdp.interface");
            if (name != null) {
                return NetworkInterface.getByName(name);
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return nif;
                    }
                }
            }
        } catch (SocketException e) {
            // no interface list: leave the choice to the socket
        }
        return null;
    }
}
