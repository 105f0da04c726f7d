/*
 * Runs a local HTTP server on a free loopback port that plays the camera. It answers every path
 * under /media with a small red PNG and records the raw query string, replying 403 when there is
 * none. The test connects the app model's Wi-Fi link to that port and sets the connection name. It
 * then loads an image synchronously through the shared ImageLoader and checks both the decoded
 * bitmap and the query the request sent.
 */
package com.obnebex.v360.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.v360.V360Application;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application's image loader fetches camera media with the Wi-Fi login token in the query.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraImageDownloaderTest {

    private HttpServer server;
    /**
     * The handler writes this on the server's thread, and the test reads it after loadImageSync
     * returns. A one-element array lets the anonymous handler assign to it.
     */
    private final String[] query = new String[1];

    @Before
    public void startCamera() throws IOException {
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system choose a free port, which getAddress() reports later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query[0] = exchange.getRequestURI().getRawQuery();
                // A request that lacks a query gets an error status instead of 200.
                exchange.sendResponseHeaders(query[0] == null ? 403 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopCamera() {
        server.stop(0);
    }

    @Test
    public void thumbnailRequestCarriesTheLoginToken() {
        String port = String.valueOf(server.getAddress().getPort());
        // The same port string is passed for both port arguments.
        V360Application.getModel().connectWifi(RuntimeEnvironment.getApplication(), "127.0.0.1", port, port);
        // This name is the token value the request must carry, as "token=H42".
        V360Application.getModel().getWifiConnection().name = "H42";

        Bitmap thumbnail = ImageLoader.getInstance().loadImageSync(
                "http://127.0.0.1:" + port + "/media/DCIM/Photo_0001.jpg");

        assertNotNull(thumbnail);
        assertEquals("token=H42", query[0]);
    }
}
