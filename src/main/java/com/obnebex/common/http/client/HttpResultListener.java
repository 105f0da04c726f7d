package com.obnebex.common.http.client;

/**
 * Receives the outcome of an asynchronous request on the main thread.
 */
public interface HttpResultListener {

    /** The server answered, with any status. */
    void onResponse(HttpResponse response);

    /** No answer: the connection failed after all retries. */
    void onException(Exception e);
}
