package com.obnebex.v360.data.ssdp;

/**
 * The SSDP M-SEARCH request for one search target (ST), sent to the multicast group.
 */
final class SsdpSearchRequest {

    private final String searchTarget;

    SsdpSearchRequest(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    @Override
    public String toString() {
        return "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + SsdpSocket.getGroupHost() + ":" + SsdpSocket.getGroupPort() + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: " + searchTarget + "\r\n"
                + "\r\n";
    }
}
