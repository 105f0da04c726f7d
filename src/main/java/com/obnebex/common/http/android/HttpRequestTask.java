package com.obnebex.common.http.android;

import android.os.AsyncTask;

import com.obnebex.common.http.client.BaseHttpClient;
import com.obnebex.common.http.client.HttpRequest;
import com.obnebex.common.http.client.HttpRequestSender;
import com.obnebex.common.http.client.HttpResponse;
import com.obnebex.common.http.client.HttpResultListener;

/**
 * Executes an http request in the background and reports the outcome to a listener.
 */
public final class HttpRequestTask extends AsyncTask<HttpRequest, Void, HttpResponse>
    implements HttpRequestSender {

  private BaseHttpClient client;
  private HttpResultListener listener;
  private Exception exception;

  /**
   * Constructor
   *
   * @param client
   *            The client which will use this task to send requests.
   * @param listener
   *            The listener to notify when execution has finished.
   */
  public HttpRequestTask(BaseHttpClient client, HttpResultListener listener) {
    this.client = client;
    this.listener = listener;
  }

  /**
   * Sends the request in the background. On failure the exception is kept
   * and the task is cancelled.
   */
  @Override
  protected final HttpResponse doInBackground(HttpRequest... request) {
    try {
      return performRequest(request);
    } catch (Exception e) {
      exception = e;
      // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which is how the
      // stored exception reaches the listener.
      cancel(true);
    }
    return null;
  }

  /**
   * Sends asynchronous HttpRequest using the execute of the abstract class
   * AsyncTask
   */
  @Override
  public final void sendRequest(HttpRequest request) {
    // An AsyncTask runs only once, so each task sends a single request; a second call throws
    // IllegalStateException.
    super.execute(request);
  }

  /**
   * Reports the exception which cancelled the task to the listener.
   */
  @Override
  protected final void onCancelled() {
    // If the task was cancelled from outside, exception is still null and onError receives null.
    listener.onException(exception);
  }

  /**
   * Reports the response to the listener.
   */
  @Override
  protected final void onPostExecute(HttpResponse response) {
    listener.onResponse(response);
  }

  /**
   * Performs the http request for the task
   * <p>
   * Called by doInBackground on the worker thread.
   */
  private HttpResponse performRequest(HttpRequest... requests) {
    if (requests != null && requests.length > 0) {
      // Only the first request is sent; any further ones are ignored.
      return client.sendRequest(requests[0]);
    } else {
      throw new IllegalArgumentException(
          "DoHttpRequestTask takes exactly one argument of type HttpRequest");
    }
  }
}
