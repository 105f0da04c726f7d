/*
 * Sends HTTP requests to one base URL over HttpURLConnection, either on the calling thread or
 * through a sender made by the transport. The blocking path, get, goes through sendRequest, which
 * calls execute in a loop: a failure before the connection is made is tried again, while any
 * answer, error statuses included, becomes an HttpResponse. Headers, timeouts, retry count and
 * logging belong to the client and apply to each later request; the header map is locked because a
 * request may run on another thread while headers are set.
 */
package com.obnebex.common.http.client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP client for one base URL. Requests are sent blocking ({@link #get}) or in the background
 * through the transport ({@link #getAsync}, {@link #post}). A request that cannot connect is tried
 * again up to the retry count; any answer, error statuses included, is a response.
 */
public abstract class BaseHttpClient {

    private static final String TAG = "HttpClient";

    /**
     * Makes the sender for each asynchronous request; it is handed this client and the listener.
     */
    private final HttpTransport transport;
    private final String baseUrl;
    private final HttpConfig config;
    /**
     * Insertion-ordered, so headers go out in the order first set; a repeated name replaces its
     * value. Guarded by its own lock in setHeader and execute.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean logging;
    /**
     * Total attempts, not extra ones: the default of 1 gives a single try, and sendRequest treats
     * 0 or less as 1.
     */
    private int retryCount = 1;
    /**
     * Milliseconds, 2 s to connect and 8 s to read, set on each connection before it opens.
     */
    private int connectTimeout = 2000;
    private int readTimeout = 8000;

    protected BaseHttpClient(HttpTransport transport, String baseUrl) {
        // The default config opens a plain URL connection with no extra setup.
        this(transport, baseUrl, new HttpConfig());
    }

    protected BaseHttpClient(HttpTransport transport, String baseUrl, HttpConfig config) {
        this.transport = transport;
        this.baseUrl = baseUrl;
        this.config = config;
    }

    public void setLogging(boolean isOn) {
        logging = isOn;
    }

    /** How many times a request is tried in all when it cannot connect. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    /** Sets a header sent with every later request. */
    public void setHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }

    /** Sends a GET and waits for it; null when no answer came. */
    public HttpResponse get(String path, QueryBuilder query) {
        try {
            // Any RuntimeException, the no-answer failure from sendRequest and execute included,
            // becomes null here, so the caller cannot tell the cause.
            return sendRequest(new HttpRequest("GET", withQuery(path, query), null, null));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void getAsync(String path, QueryBuilder query, HttpResultListener listener) {
        // The request, query included, is built on the calling thread; sending and reporting are
        // left to the sender.
        transport.createSender(this, listener).sendRequest(new HttpRequest("GET", withQuery(path, query), null, null));
    }

    public void post(String path, String contentType, byte[] content, HttpResultListener listener) {
        transport.createSender(this, listener).sendRequest(new HttpRequest("POST", path, contentType, content));
    }

    /**
     * Sends the request on the calling thread.
     *
     * @throws RuntimeException with the last connection failure as cause, when no answer came
     */
    public HttpResponse sendRequest(HttpRequest request) {
        IOException failure = null;
        // Math.max makes a retry count of 0 or less still try once; with 3, a host that keeps
        // refusing gets three attempts before the throw below.
        for (int attempt = 0; attempt < Math.max(1, retryCount); attempt++) {
            try {
                // Only IOException is caught; the RuntimeException execute throws after connecting
                // leaves the loop at once, so a request that reached the server is not tried
                // again.
                return execute(request);
            } catch (IOException e) {
                failure = e;
                if (logging) {
                    Log.d(TAG, request.getMethod() + " " + request.getPath() + " failed: " + e);
                }
            }
        }
        // failure holds the last attempt's exception, never null here since the loop ran at least
        // once and each pass ended in the catch.
        throw new RuntimeException("No answer from " + request.getPath(), failure);
    }

    private HttpResponse execute(HttpRequest request) throws IOException {
        // Opened outside the try, so an IOException here skips disconnect and goes straight to
        // sendRequest's retry.
        HttpURLConnection connection = config.openConnection(baseUrl + request.getPath());
        boolean connected = false;
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.getMethod());
            // Locked so a setHeader from another thread cannot change the map while it is
            // iterated.
            synchronized (headers) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getContent() != null) {
                connection.setDoOutput(true);
                // Set after the shared headers, so it overrides a Content-Type given with
                // setHeader.
                connection.setRequestProperty("Content-Type", request.getContentType());
                // Streams the body with a known length instead of buffering it in the connection;
                // this has to be set before connect.
                connection.setFixedLengthStreamingMode(request.getContent().length);
            }
            connection.connect();
            // From here on an IOException means the server was reached, which decides the handling
            // in the catch below.
            connected = true;
            if (request.getContent() != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.getContent());
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (logging) {
                Log.d(TAG, request.getMethod() + " " + request.getPath() + " -> " + status);
            }
            // Statuses of 400 and up come through the error stream, since getInputStream throws
            // for them; e.g. a 404 yields HttpResponse(404, error body).
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, readAll(in));
        } catch (IOException e) {
            if (!connected) {
                // Still a connection failure: rethrown as IOException so sendRequest tries again.
                throw e;
            }
            throw new RuntimeException("No answer from " + request.getPath(), e);
        } finally {
            // Runs after every attempt, and on success only after the body has been fully read.
            connection.disconnect();
        }
    }

    private static String withQuery(String path, QueryBuilder query) {
        if (query == null) {
            return path;
        }
        String built = query.build();
        // e.g. "/list" with a=1 gives "/list?a=1"; an empty query adds no bare "?".
        return built.isEmpty() ? path : path + "?" + built;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The error stream can be null when the server sent no body; the response then gets an
        // empty one.
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes whichever stream was read, before execute's finally disconnects.
            in.close();
        }
    }
}
