/*
 * Sets up HTTPS so that it trusts a CA certificate bundled as a raw resource. The constructor
 * builds a TLS context whose key store holds only that certificate. It then installs that
 * context's socket factory and an AllowAllHostnameVerifier as the process-wide HttpsURLConnection
 * defaults, so later HttpsURLConnections in the process use them. openConnection then opens
 * ordinary URL connections that pick up those defaults.
 */
package com.obnebex.v360.data.network;

import android.content.Context;

import com.obnebex.common.http.client.HttpConfig;
import com.obnebex.v360.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CaCertConnector extends HttpConfig {

  public CaCertConnector(Context context) {
    // If buildSslContext returned null, getSocketFactory throws NullPointerException and
    // construction fails.
    final SSLContext sslContext = buildSslContext(context);
    HttpsURLConnection
        .setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier(this));
  }

  private static SSLContext buildSslContext(Context context) {
    SSLContext ctx = null;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      InputStream caInput = context.getResources().openRawResource(
          R.raw.jetty);
      final Certificate ca;
      try {
        ca = cf.generateCertificate(caInput);
        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
      } finally {
        caInput.close();
      }

      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with null creates an empty key store; setCertificateEntry on a store that was
      // never loaded throws KeyStoreException.
      keyStore.load(null, null);
      keyStore.setCertificateEntry("ca", ca);

      TrustManagerFactory tmf = TrustManagerFactory
          .getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);

      ctx = SSLContext.getInstance("TLS");
      ctx.init(null, tmf.getTrustManagers(), null);
    }
    catch (CertificateException e) {
    }
    catch (NoSuchAlgorithmException e) {
    }
    catch (IOException e) {
    }
    catch (KeyStoreException e) {
    }
    catch (KeyManagementException e) {
    }

    // Null when any step above threw one of the caught exceptions; nothing is logged.
    return ctx;
  }

  @Override
  public final HttpURLConnection openConnection(String endpoint) throws IOException {
    // The endpoint must be an https URL, because a plain http connection fails this cast with
    // ClassCastException.
    return (HttpsURLConnection) new URL(endpoint).openConnection();
  }
}
