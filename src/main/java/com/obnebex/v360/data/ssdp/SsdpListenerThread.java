/*
 * Discovers cameras over SSDP: run() opens an SsdpSocket, sends one search request for the
 * "vsn-cam" service to the group address, then blocks receiving packets. Each "HTTP/1.1 200 OK"
 * response whose ST header is "vsn-cam" goes to the owning SsdpScanner's callback as serial,
 * LOCATION header and IP. The loop has no exit of its own and ends only when an IOException
 * escapes, which interrupt() causes by closing the socket. The socket field is written by run()
 * and read by interrupt() on the stopping thread.
 */
package com.obnebex.v360.data.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class SsdpListenerThread extends Thread {

    private SsdpSocket socket;
    private SsdpScanner scanner;
    private final Pattern pattern = Pattern.compile("^(.*),(.*)");

    public SsdpListenerThread(SsdpScanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public final void interrupt() {
        // Null when interrupt() comes before run() has created the socket; then only the thread's
        // interrupt flag is set.
        if (socket != null) {
            // leave the multicast group, then close the socket
            if (socket.multicastSocket != null) {
                // A failure to leave the group is ignored so that the close below still happens.
                try {
                    if (!socket.multicastSocket.isClosed()) {
                        socket.multicastSocket.leaveGroup(socket.address, socket.netInterface);
                    }
                } catch (IOException ignored) {
                }
                // Closing makes the receive() that run() is blocked in throw, which ends its loop.
                socket.multicastSocket.close();
            }
        }
        super.interrupt();
    }

    @Override
    public final void run() {
        DatagramPacket packet;
        boolean searchResponse;

        try {
            socket = new SsdpSocket();

            // Send a single search request for the camera service
            SsdpSearchRequest request = new SsdpSearchRequest("vsn-cam");
            String message = request.toString();
            DatagramPacket searchPacket = new DatagramPacket(message.getBytes(), message.length(), socket.address);
            socket.multicastSocket.send(searchPacket);

            // wait for responses
            while (true) {
                byte[] buffer = new byte[1024];
                packet = new DatagramPacket(buffer, 1024);
                socket.multicastSocket.receive(packet);
                String text = new String(packet.getData());
                Scanner s = new Scanner(text);
                String firstLine = s.nextLine();
                s.close();

                searchResponse = false;
                if ("HTTP/1.1 200 OK".equals(firstLine)) searchResponse = true;
                if (searchResponse) {
                    // check that the device responds to the correct SSDP service name
                    String service = SsdpUtils.getHeader(packet, "ST");
                    if ("vsn-cam".equals(service)) {
                        String ip = "";
                        String serial = "";
                        Matcher matcher = pattern.matcher(SsdpUtils.getHeader(packet, "SERVER"));
                        if (matcher.matches()) {
                            ip = matcher.group(1);
                            if (matcher.groupCount() > 1) {
                                serial = matcher.group(2);
                            }
                        }
                        scanner.log.debug("SSDP Response\n" + new String(packet.getData()));
                        // If SERVER does not match the pattern, ip and serial stay empty strings
                        // and the device is still reported.
                        scanner.getCallback().onDeviceFound(serial, SsdpUtils.getHeader(packet,
                                "LOCATION"), ip);
                    }
                }
            }

        } catch(IOException ex) {
            scanner.log.warn(ex.getMessage());
        }

    }

}
