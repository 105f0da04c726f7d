/*
 * Sends the app's requests to the camera's REST API. Results go to the caller's per-request
 * listener and often also to a shared ConnectionListener. One CookieHttpClient, which uses HTTPS
 * when the base URL contains "https", carries login, blocking and asynchronous GETs, and JSON
 * POSTs; sendHeartbeat opens its own HttpURLConnection instead. notifyConnectionResumed and
 * notifyConnectionLost track a connected flag and broadcast an intent only when it changes.
 * Besides real HTTP statuses, failures carry 406 for a 2xx body that is not JSON, 410 when the
 * request threw before any response, and 400 when the payload could not be built.
 */
package com.obnebex.v360.data.network;

import android.content.Context;
import android.content.Intent;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.http.client.HttpResponse;
import com.obnebex.common.http.client.HttpResultListener;
import com.obnebex.common.http.client.QueryBuilder;
import com.obnebex.common.http.android.CookieHttpClient;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ApiRequest;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraApiClient {

  private static final LogManager LOG = LogManager.getLogger("WifiConnection");

  /**
   * Shared by every call except sendHeartbeat; fetchMedia changes its read timeout and Accept
   * header.
   */
  private CookieHttpClient http;
  private Context context;
  ConnectionListener listener;

  /**
   * Starts false, so the first exchange that calls notifyConnectionResumed broadcasts
   * CONNECTION_RESUME.
   */
  AtomicBoolean connected;

  public CameraApiClient(Context context, final String baseUrl, ConnectionListener listener) {
    // A plain substring test: any base URL that contains "https" anywhere gets the CA-certificate
    // client, and building that client also replaces the process-wide HttpsURLConnection defaults.
    if (baseUrl.contains("https")) {
      http = new CookieHttpClient(baseUrl, new CaCertConnector(context));
    } else {
      http = new CookieHttpClient(baseUrl);
    }

    // The 5 s read timeout set here is the value fetchMedia restores after its 60 s listing.
    http.setRetryCount(3);
    http.setReadTimeout(5000);
    http.setLogging(false);
    this.context = context;
    this.listener = listener;
    connected = new AtomicBoolean();

  }

  /**
   * Posts the credentials as JSON to the login endpoint. A 2xx JSON reply goes to
   * callback.onSuccess, then to the listener's onConnected, then to the resume broadcast. A 2xx
   * reply that is not JSON gives 406, and any other status is passed on unchanged; both reach the
   * callback and the listener without changing the connected flag. A transport exception gives the
   * callback 410 and marks the link lost, but does not call the listener.
   */
  public final void login(String credentials, final WifiCallback callback) {
    JSONObject loginData = new JSONObject();
    try {
      loginData.put(CameraProperty.AdminPin.getKey(), credentials);
    } catch (JSONException e) {
    }
    // The payload carries the admin PIN, so only the target is logged
    LOG.info("Sending login data to " + ApiEndpoint.Login.getPath());
    http //
        .post( //
            ApiEndpoint.Login.getPath(), //
            "application/json;charset=utf-8", loginData.toString().getBytes(), //
            new HttpResultListener() {
              @Override
              public final void onResponse(HttpResponse response) {
                if (response.getStatusCode() / 100 == 2) {
                  try {
                    JSONObject data = new JSONObject(response.getBody());
                    callback.onSuccess(data);
                    listener.onConnected();
                    notifyConnectionResumed();
                  } catch (Exception e) {
                    callback.onFailure(ApiEndpoint.Login.getPath(), 406);
                    listener.onError(406);
                  }
                } else {
                  callback.onFailure(ApiEndpoint.Login.getPath(), response.getStatusCode());
                  listener.onError(response.getStatusCode());
                }
              }

              @Override
              public final void onException(Exception e) {
                callback.onFailure(ApiEndpoint.Login.getPath(), 410);
                notifyConnectionLost();
              }
            });
  }

  /**
   * Blocking GET with the token as a query parameter. It returns the parsed body, or null when
   * there is no response, a non-2xx status or a body that is not a JSON object. It neither calls
   * the listener nor changes the connected flag.
   */
  public final JSONObject fetchJson(ApiEndpoint apiEndpoint, String token) {
    LOG.info("Getting data from " + apiEndpoint.getPath());
    JSONObject data = null;
    QueryBuilder qb = new QueryBuilder();
    qb.add(CameraProperty.Token.getKey(), token);
    HttpResponse response = http.get(apiEndpoint.getPath(), qb);
    if (response != null && response.getStatusCode() / 100 == 2) {
      try {
        data = new JSONObject(response.getBody());
      } catch (Exception ignored) {
        // nothing to do
      }
    }

    return data;
  }

  /**
   * Asynchronous GET of the request's endpoint with its token. Any HTTP answer, even an error
   * status, counts as the camera being reachable and calls notifyConnectionResumed after the
   * listeners are told. Only a transport exception marks the link lost, and then only the
   * request's listener hears of it, with 410.
   */
  public final void fetchData(final ApiRequest request) {
    LOG.info("Getting data from " + request.getEndpoint().getPath());
    QueryBuilder qb = new QueryBuilder();
    qb.add(CameraProperty.Token.getKey(), request.getToken());
    final boolean silent = false;
    http.getAsync(request.getEndpoint().getPath(), qb, new HttpResultListener() {
      @Override
      public final void onResponse(HttpResponse response) {
        if (response.getStatusCode() / 100 == 2) {
          try {
            JSONObject data = new JSONObject(response.getBody());
            request.getListener().onSuccess(data);
            listener.onConnected();
          } catch (Exception e) {
            request.getListener().onFailure(request.getEndpoint().getPath(), 406);
            listener.onError(406);
          }
        } else {
          request.getListener().onFailure(request.getEndpoint().getPath(), response.getStatusCode());
          listener.onError(response.getStatusCode());
        }
        notifyConnectionResumed();
      }

      @Override
      public final void onException(Exception e) {
        if (!silent)
          request.getListener().onFailure(request.getEndpoint().getPath(), 410);
        notifyConnectionLost();
      }
    });
  }

  public final void fetchMedia(final ApiRequest request, final String categoryName) {
    LOG.info("Getting data from " + request.getEndpoint().getPath() + "/" + categoryName);
    QueryBuilder qb = new QueryBuilder();
    qb.add(CameraProperty.Token.getKey(), request.getToken());
    // Asks for the entries with indexes 1 through 10000 in one response.
    qb.add(CameraProperty.MediaBeginIdx.getKey(), 1);
    qb.add(CameraProperty.MediaEndIdx.getKey(), 10000);
    http.setHeader("Accept", "text/json");
    http.setReadTimeout(60000);
    String mediaPath = request.getEndpoint().getPath();
    // The category becomes an extra path segment only when it is non-empty: path P with "photos"
    // requests P/photos, while null or "" requests just P.
    if (categoryName != null && !categoryName.isEmpty()) {
      mediaPath = mediaPath + "/" + categoryName;
    }
    http.getAsync(mediaPath, qb, new HttpResultListener() {
      @Override
      public final void onResponse(HttpResponse response) {
        // The listing's long timeout is for this request only; the shared client goes back to 5 s.
        http.setReadTimeout(5000);
        if (response.getStatusCode() / 100 == 2) {
          try {
            JSONObject data = new JSONObject(response.getBody());
            request.getListener().onSuccess(data);
            listener.onConnected();
          } catch (Exception e) {
            request.getListener().onFailure(request.getEndpoint().getPath() + "/" + categoryName,
                    406);
            listener.onError(406);
          }
        } else {
          request.getListener().onFailure(request.getEndpoint().getPath() + "/" + categoryName,
                  response.getStatusCode());
          listener.onError(response.getStatusCode());
        }
        notifyConnectionResumed();
      }

      @Override
      public final void onException(Exception e) {
        http.setReadTimeout(5000);
        request.getListener().onFailure(request.getEndpoint().getPath() + "/" + categoryName, 410);
        notifyConnectionLost();
      }
    });
  }


  /**
   * Broadcasts CONNECTION_LOST only on the change from connected to not connected. getAndSet reads
   * and clears the flag in one atomic step, so when two failures arrive together only one of them
   * sends the intent.
   */
  final void notifyConnectionLost() {
    // Notify other part of the app that the WiFi connection is lost
    if (connected.getAndSet(false)) {
      Intent i = new Intent();
      i.setAction("com.obnebex.intent.action.CONNECTION_LOST");
      context.sendBroadcast(i);
    }
  }

  /**
   * Broadcasts CONNECTION_RESUME only when the flag goes from false to true; for example, a run of
   * ten successful requests sends it once.
   */
  final void notifyConnectionResumed() {
    if (!connected.getAndSet(true)) {
      Intent i = new Intent();
      i.setAction("com.obnebex.intent.action.CONNECTION_RESUME");
      context.sendBroadcast(i);
    }
  }

  /**
   * Asynchronous POST of the request's JSON to its endpoint. Unlike fetchData, a 2xx reply whose
   * body is not JSON counts as a success with null data. Any answer marks the link resumed. A
   * transport exception gives 410 to both listeners and marks the link lost. A payload that cannot
   * be serialised gives 400 at once, before anything is sent and without changing the connected
   * flag.
   */
  public final void postData(final ApiRequest request) {
    try {
      String postPayload = request.toJson().toString();
      LOG.info("Sending data " + postPayload + " to " + request.getEndpoint().getPath());
      final boolean silent = false;
      http //
          .post( //
              request.getEndpoint().getPath(), //
              "application/json;charset=utf-8", postPayload.getBytes(), //
              new HttpResultListener() {
                @Override
                public final void onResponse(HttpResponse response) {
                  if (response.getStatusCode() / 100 == 2) {
                    try {
                      JSONObject data = new JSONObject(response.getBody());
                      request.getListener().onSuccess(data);
                      listener.onConnected();
                    } catch (Exception e) {
                      request.getListener().onSuccess(null);
                      listener.onConnected();
                    }
                  } else {
                    if (!silent) {
                      request.getListener().onFailure(request.getEndpoint().getPath(),
                              response.getStatusCode());
                      listener.onError(response.getStatusCode());
                    }
                  }
                  notifyConnectionResumed();
                }

                @Override
                public final void onException(Exception e) {
                  if (!silent) {
                    request.getListener().onFailure(request.getEndpoint().getPath(), 410);
                    listener.onError(410);
                  }
                  notifyConnectionLost();
                }
              });

    } catch (JSONException e) {
      request.getListener().onFailure(request.getEndpoint().getPath(), 400);
      listener.onError(400);
    }
  }

  /**
   * Blocking heartbeat POST that bypasses the shared client, so that client's retry count and read
   * timeout do not apply; for an https base URL the connection uses the process-wide
   * HttpsURLConnection defaults. The status alone decides the outcome: 2xx marks the link resumed,
   * and any other status or an I/O error marks it lost. A malformed URL or a payload error is only
   * logged.
   */
  public final void sendHeartbeat(String baseUrl, String token) {

    // The WifiCallback only serves to build the request; no result is ever delivered to it.
    ApiRequest request  = new ApiRequest(ApiEndpoint.HeartBeat, token, new WifiCallback());

    HttpURLConnection urlConnection = null;

    try {
      URL url = new URL(baseUrl + request.getEndpoint().getPath());
      urlConnection = (HttpURLConnection) url.openConnection();

      urlConnection.setRequestMethod("POST");
      urlConnection.setDoOutput(true);
      urlConnection.setUseCaches(false);

      String headerKey = "Content-Type";
      String headerValue = "application/json;charset=utf-8";
      urlConnection.setRequestProperty(headerKey, headerValue);

      DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
      out.writeBytes(request.toJson().toString());

      out.flush();
      out.close();

      // getResponseCode sends the request and waits for the reply; a camera that cannot be reached
      // throws IOException here or at getOutputStream.
      int responseStatus = urlConnection.getResponseCode();
      if (responseStatus / 100 != 2) {
        LOG.warn("Could not send heartbeat: " + responseStatus);
        notifyConnectionLost();
      } else {
        notifyConnectionResumed();
      }

    } catch (MalformedURLException me) {
      LOG.error(me);
    } catch (IOException e) {
      notifyConnectionLost();
      LOG.warn(e.getMessage());
    } catch (JSONException e) {
      LOG.error(e);
    } finally {
      // disconnect runs on every path, including after an exception, so the connection is always
      // closed.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

  }

  /**
   * Works like postData, with the same 400, 410 and null-data rules, but posts to the media-list
   * endpoint path with downloadPath appended without a separator, so path M and "/a.jpg" give
   * M/a.jpg. The request's own endpoint appears only in the log and in failure reports.
   */
  public final void postMediaData(final ApiRequest request, final String downloadPath) {
    try {
      String postPayload = request.toJson().toString();
      LOG.info("Sending data " + postPayload + " to " + request.getEndpoint().getPath() + downloadPath);
      http //
              .post( //
                      ApiEndpoint.MediaList.getPath() + downloadPath, //
                      "application/json;charset=utf-8", postPayload.getBytes(), //
                      new HttpResultListener() {
                        @Override
                        public final void onResponse(HttpResponse response) {
                          if (response.getStatusCode() / 100 == 2) {
                            try {
                              JSONObject data = new JSONObject(response.getBody());
                              request.getListener().onSuccess(data);
                              listener.onConnected();
                            } catch (Exception e) {
                              request.getListener().onSuccess(null);
                              listener.onConnected();
                            }
                          } else {
                            request.getListener().onFailure(request.getEndpoint().getPath() + "/" + downloadPath, response.getStatusCode());
                            listener.onError(response.getStatusCode());

                          }
                          notifyConnectionResumed();
                        }

                        @Override
                        public final void onException(Exception e) {
                          request.getListener().onFailure(request.getEndpoint().getPath() + "/" + downloadPath, 410);
                          listener.onError(410);
                          notifyConnectionLost();
                        }
                      });

    } catch (JSONException e) {
      request.getListener().onFailure(request.getEndpoint().getPath() + "/" + downloadPath, 400);
      listener.onError(400);
    }
  }
}
