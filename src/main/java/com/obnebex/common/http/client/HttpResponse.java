package com.obnebex.common.http.client;

import java.nio.charset.StandardCharsets;

/**
 * The status and body of an answered request. Error statuses are answers too: their body is the
 * error body the server sent.
 */
public class HttpResponse {

    private final int statusCode;
    private final byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
