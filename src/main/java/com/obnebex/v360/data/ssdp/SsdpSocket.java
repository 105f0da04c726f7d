package com.obnebex.v360.data.ssdp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

final public class SsdpSocket {

    MulticastSocket multicastSocket;
    SocketAddress address;
    NetworkInterface netInterface;

    public SsdpSocket() throws IOException {
        address = new InetSocketAddress(getGroupHost(), getGroupPort());
        multicastSocket = new MulticastSocket(getGroupPort());
        try {
            netInterface = SsdpUtils.getWifiInterface();
            if (netInterface != null) {
                // The search goes out, and the group is joined, on the interface it is left on.
                multicastSocket.setNetworkInterface(netInterface);
            }
            multicastSocket.joinGroup(address, netInterface);
        } catch (IOException | RuntimeException e) {
            multicastSocket.close();
            throw e;
        }
    }

    /**
     * The SSDP group; the system properties v360.ssdp.host and v360.ssdp.port override it (and
     * v360.ssdp.interface the interface, see SsdpUtils.getWifiInterface).
     */
    static String getGroupHost() {
        return System.getProperty("v360.ssdp.host", "239.255.255.250");
    }

    static int getGroupPort() {
        return Integer.getInteger("v360.ssdp.port", 1900);
    }

}
