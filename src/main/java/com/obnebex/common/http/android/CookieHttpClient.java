package com.obnebex.common.http.android;

import android.os.Build;

import com.obnebex.common.http.client.BaseHttpClient;
import com.obnebex.common.http.client.HttpConfig;
import com.obnebex.common.http.client.HttpTransport;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * A client which persists cookies between requests by installing a default CookieManager
 * when none is set.
 */
public final class CookieHttpClient extends BaseHttpClient {

  static {
    // Runs once per class load. Below Froyo, HTTP keep-alive is switched off for the whole process
    // through the system property.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      System.setProperty("http.keepAlive", "false");
    }

    // On later versions a CookieManager becomes the process-wide default, but only if none is set,
    // so an existing handler is kept. Froyo itself gets neither change.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
        && CookieHandler.getDefault() == null) {
      CookieManager cookieManager = new CookieManager();
      CookieHandler.setDefault(cookieManager);
    }

  }

  public CookieHttpClient() {
    this("");
  }

  /**
   * @param baseUrl
   *            The base url of the requests.
   */
  public CookieHttpClient(String baseUrl) {
    super(new HttpTransport(), baseUrl);
  }

  /**
   * @param baseUrl
   *            The base url of the requests.
   * @param config
   *            The config to use to configure this client
   */
  public CookieHttpClient(String baseUrl, HttpConfig config) {
    super(new HttpTransport(), baseUrl, config);
  }

  /**
   * Always keeps logging turned off, whatever value is passed.
  */
  @Override
  public final void setLogging(boolean isOn) {
    super.setLogging(false);
  }
}
