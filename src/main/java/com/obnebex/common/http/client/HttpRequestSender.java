package com.obnebex.common.http.client;

/**
 * Sends one request off the calling thread and reports it to its listener.
 */
public interface HttpRequestSender {

    void sendRequest(HttpRequest request);
}
