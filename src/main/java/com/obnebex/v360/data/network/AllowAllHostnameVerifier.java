/*
 * Hostname check whose verify returns true for any host name and SSL session.
 */
package com.obnebex.v360.data.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class AllowAllHostnameVerifier implements HostnameVerifier {
  public AllowAllHostnameVerifier(CaCertConnector connector) {
  }

  @Override
  public final boolean verify(String hostname, SSLSession session) {
    return true;
  }
}
