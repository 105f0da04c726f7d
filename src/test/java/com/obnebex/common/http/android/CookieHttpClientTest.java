/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it after. CookieHttpClient
 * is run against two handlers there: one echoes the raw query string, and one acts as a PIN login.
 * The tests check a synchronous get, a get against a port with nothing listening, and an
 * asynchronous post whose listener must run on the main looper.
 */
package com.obnebex.common.http.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnebex.common.http.client.HttpResponse;
import com.obnebex.common.http.client.HttpResultListener;
import com.obnebex.common.http.client.QueryBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client against a local server: the camera answers PIN errors with 403 and a JSON body, which
 * must reach the caller as a response, while an unreachable camera is no response at all.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieHttpClientTest {

    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/status/CAMINF", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The raw query is echoed back unchanged, so the test sees the client's encoding
                // exactly as it was sent.
                String query = exchange.getRequestURI().getRawQuery();
                reply(exchange, 200, "{\"query\":\"" + query + "\"}");
            }
        });
        server.createContext("/auth/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Login succeeds only when the body holds psw 1234 and Content-Type starts with
                // application/json; the test sends 0000 and so gets 403 with the pin error body.
                boolean right = body.contains("\"psw\":\"1234\"")
                        && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/json");
                reply(exchange, right ? 200 : 403, right ? "{\"token\":\"H1\"}" : "{\"error\":\"pin\"}");
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is given as the content length, and closing the body stream ends
        // the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Test
    public void getSendsTheQueryAndReturnsTheAnswer() {
        CookieHttpClient client = new CookieHttpClient(baseUrl);
        // The space in "a b" is expected as a plus sign, the int 1 as "1", and the pairs in the
        // order they were added.
        HttpResponse response = client.get("/status/CAMINF", new QueryBuilder().add("token", "a b").add("beginIdx", 1));
        assertEquals(200, response.getStatusCode());
        assertEquals("{\"query\":\"token=a+b&beginIdx=1\"}", response.getBody());
    }

    @Test
    public void unreachableServerGivesNoResponse() throws IOException {
        int freePort;
        // A socket is bound only to obtain a free loopback port and then closed, so connecting to
        // that port is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        freePort = socket.getLocalPort();
        socket.close();
        CookieHttpClient client = new CookieHttpClient("http://127.0.0.1:" + freePort);
        client.setRetryCount(2);
        // Even with two retries, an unreachable server makes get return null rather than throw.
        assertNull(client.get("/status/CAMINF", null));
    }

    @Test
    public void asyncPostReportsErrorStatusWithItsBodyOnTheMainThread() throws InterruptedException {
        CookieHttpClient client = new CookieHttpClient(baseUrl);
        // One-element arrays serve as final holders the anonymous listener can write into.
        final HttpResponse[] result = new HttpResponse[1];
        final Thread[] thread = new Thread[1];
        client.post("/auth/login", "application/json;charset=utf-8", "{\"psw\":\"0000\"}".getBytes(StandardCharsets.UTF_8),
                new HttpResultListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        result[0] = response;
                        thread[0] = Thread.currentThread();
                    }

                    @Override
                    public void onException(Exception e) {
                        // A 403 must come back through onResponse with its body; any exception
                        // fails the test.
                        throw new AssertionError(e);
                    }
                });
        // Polls for up to 500 rounds of 10 ms, about 5 seconds, and idles the main looper each
        // round so a callback posted to it can run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(403, result[0].getStatusCode());
        assertEquals("{\"error\":\"pin\"}", result[0].getBody());
        // The listener must have run on the main looper's thread, not on the client's worker
        // thread.
        assertTrue(thread[0] == Looper.getMainLooper().getThread());
    }
}
