package com.obnebex.common.http.client;

/**
 * One request: method, path below the client's base URL (query included), and for POST the
 * content with its type.
 */
public class HttpRequest {

    private final String method;
    private final String path;
    private final String contentType;
    private final byte[] content;

    public HttpRequest(String method, String path, String contentType, byte[] content) {
        this.method = method;
        this.path = path;
        this.contentType = contentType;
        this.content = content;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }
}
