/*
 * Stand-in for the obfuscated WebSocket client library's connection (an Autobahn-style
 * WebSocketConnection), which no registry serves. The work is handed on to Java-WebSocket; the
 * handler's callbacks are posted to the main thread, as the original library delivered them.
 */
package a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class e {
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    /** SSL context for wss:// URIs; subclasses supply one. */
    protected SSLContext a() {
        return null;
    }

    public void a(String uri, String[] protocols, final d handler, x options) throws h {
        try {
            client = new WebSocketClient(new URI(uri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    main.post(handler::a);
                }

                @Override
                public void onMessage(final String message) {
                    main.post(() -> handler.b(message));
                }

                @Override
                public void onClose(int code, final String reason, boolean remote) {
                    main.post(() -> handler.a(reason));
                }

                @Override
                public void onError(Exception ex) {
                }
            };
        } catch (URISyntaxException ex) {
            throw new h("Bad websocket URI " + uri, ex);
        }
        if (uri.startsWith("wss")) {
            SSLContext ssl = a();
            if (ssl != null) {
                client.setSocketFactory(ssl.getSocketFactory());
            }
        }
        client.connect();
    }

    public boolean isOpen() {
        return client != null && client.isOpen();
    }

    public void sendPong() {
        if (isOpen()) {
            client.sendFrame(new PongFrame());
        }
    }

    /** Sends the session token to the camera as the first message: {"token": token}. */
    public void setAuthToken(String token) {
        if (isOpen()) {
            try {
                client.send(new JSONObject().put("token", token).toString());
            } catch (JSONException ignored) {
            }
        }
    }
}
