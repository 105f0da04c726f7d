package com.obnebex.v360.data.ssdp;

import android.support.v4.app.b_2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

final public class SsdpSocket {

    MulticastSocket multicastSocket;
    SocketAddress address;
    NetworkInterface netInterface;

    public SsdpSocket() throws IOException {
        address = new InetSocketAddress("239.255.255.250", 1900);
        multicastSocket = new MulticastSocket(1900);
        netInterface = b_2.d();
        multicastSocket.joinGroup(InetAddress.getByName("239.255.255.250"));
    }

}
