/*
 * Polls the camera-info endpoint at the scanner's host and port until a camera answers with its
 * serial and name, or until the thread is stopped. run first builds an HTTP or HTTPS client from
 * the scanner's fields and then loops. A 2xx JSON reply goes to onDeviceFound on the scanner's
 * callback and ends the loop; any other outcome waits 2 s and tries again. Status errors also go
 * to the scanner's ErrorListener when one is set.
 */
package com.obnebex.v360.data.network;

import com.obnebex.common.http.client.HttpResponse;
import com.obnebex.common.http.client.QueryBuilder;
import com.obnebex.common.http.android.CookieHttpClient;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApScanThread extends Thread {

  /**
   * Checked before each poll; interrupt sets it and run clears it when it starts.
   */
  private boolean stopped;
  private IpScanner scanner;

  public ApScanThread(IpScanner scanner) {
    this.scanner = scanner;
  }

  /**
   * The flag is set before interrupting, so a thread woken from its 2 s sleep sees it at the next
   * loop check and exits instead of polling again.
   */
  @Override
  public final void interrupt() {
    stopped = true;
    super.interrupt();
  }

  @Override
  public final void run() {

    CookieHttpClient http;

    // Any exception while building the client, such as one from the HTTPS connector, ends the
    // thread here with a log line and no callback.
    try {
      stopped = false;
      IpScanner.LOG.verbose("Searching for "
          + new StringBuilder((scanner.useHttps ? "https://" : "http://")).append(scanner.host)
              .append(":").append(scanner.port).toString());
      final String baseUrl = new StringBuilder(//
          (scanner.useHttps ? "https://" : "http://")).append(scanner.host).append(":")
              .append(scanner.port).toString();
      if (scanner.useHttps) {
        http //
            = new CookieHttpClient(//
                baseUrl, new CaCertConnector(scanner.context.getApplicationContext()));
      } else {
        http //
            = new CookieHttpClient(baseUrl);
      }
      http.setLogging(false);
      // A one-second connect timeout keeps each probe of a host that does not answer short.
      http.setConnectTimeout(1000);
      http.setRetryCount(1);
    } catch (Exception e) {
      IpScanner.LOG.info("Unable to find V.360 AP");
      return;
    }

    HttpResponse response;
    JSONObject infoBody;
    String serial, name;

    while (!stopped) {
      try {
        response = http.get(ApiEndpoint.CameraInfo.getPath(), (QueryBuilder) null);

        if (response != null) {
          // Integer division groups statuses by hundreds: 204 / 100 is 2, so any status from 200
          // to 299 counts as success.
          if (response.getStatusCode() / 100 == 2) {
            try {
              // The reply must hold a nested camera-info object with serial and name strings; a
              // missing key also raises JSONException and is handled like a non-JSON body.
              infoBody //
                  = new JSONObject(response.getBody()) //
                      .getJSONObject(CameraProperty.CameraInfo.getKey());

              serial //
                  = infoBody.getString(CameraProperty.CameraInfoSerial.getKey());

              name //
                  = infoBody.getString(CameraProperty.CameraInfoName.getKey());

              scanner.getCallback().onDeviceFound(serial, scanner.host, name);
              // Polling stops after the first camera is found, and the thread then ends.
              break;
            } catch (JSONException e) {
              IpScanner.LOG.debug("Received AP data is not JSON: " + response.getBody());
              try {
                Thread.sleep(2000);
              } catch (InterruptedException ignored) {
                // keep trying
              }
            }
          } else {

            // The listener is optional and receives the raw status, for example 401, on every
            // failed poll.
            if (scanner.listener != null) {
              scanner.listener.onError(response.getStatusCode());
            }

            IpScanner.LOG.info("Unable to find V.360 AP: http");
            try {
              Thread.sleep(2000);
            } catch (InterruptedException ignored) {
              // keep trying
            }
          }
        } else {
          IpScanner.LOG.info("Unable to find V.360 AP: http");
          try {
            Thread.sleep(2000);
          } catch (InterruptedException ignored) {
            // keep trying
          }
        }
      } catch (Exception e) {
        IpScanner.LOG.info("Unable to find V.360 AP");
        try {
          Thread.sleep(2000);
        } catch (InterruptedException ignored) {
          // keep trying
        }
      }
    }
  }
}
