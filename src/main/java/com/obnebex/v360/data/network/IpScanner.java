/*
 * Discovery scanner that looks for the camera at one fixed host and port. createThread hands the
 * scanner to an ApScanThread, which reads host, port, useHttps, context and the ErrorListener
 * directly from these package-visible fields.
 */
package com.obnebex.v360.data.network;

import android.content.Context;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.data.bluetooth.discovery.DiscoveryScanner;
import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;

public class IpScanner extends DiscoveryScanner {
  static final LogManager LOG = LogManager.getLogger("IPScanner");

  final String host;
  /**
   * Kept as a string, because ApScanThread only appends it to the URL.
   */
  final String port;
  boolean useHttps;
  final Context context;
  /**
   * Optional; when it is null, status errors from the scan are only logged.
   */
  ErrorListener listener;

  public IpScanner(ScanCallback callback, Context context) {
    super(callback);
    this.context = context;
    // The camera's own access point; the system properties v360.camera.host/port point it elsewhere.
    this.host = System.getProperty("v360.camera.host", "192.168.0.1");
    this.port = System.getProperty("v360.camera.port", "80");
    this.useHttps = false;
  }

  public IpScanner(ScanCallback callback, Context context, String host) {
    super(callback);
    this.context = context;
    this.host = host;
    this.port = System.getProperty("v360.camera.port", "80");
    this.useHttps = false;
  }

  /**
   * Unlike the other constructors, this one takes the port only from the argument, and null
   * becomes "443".
   */
  public IpScanner(ScanCallback callback, Context context, String host, String port) {
    super(callback);
    this.context = context;
    this.host = host;

    if (port == null) {
      port = "443"; // Default to 443, unless explicitly set...
    }

    this.port = port;
    this.useHttps = false;
  }

  public final void setUseHttps(boolean useHttps) {
    // The requested value is ignored; HTTPS always stays off
    this.useHttps = false;
  }

  @Override
  public final Thread createThread() {
    return new ApScanThread(this);
  }

  public final void setCallback(ErrorListener listener) {
    this.listener = listener;
  }
}
