package com.obnebex.common.http.client;

import com.obnebex.common.http.android.HttpRequestTask;

/**
 * Makes the sender that runs one asynchronous request of a client.
 */
public class HttpTransport {

    public HttpRequestSender createSender(BaseHttpClient client, HttpResultListener listener) {
        return new HttpRequestTask(client, listener);
    }
}
