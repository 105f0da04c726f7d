/*
 * Stand-in for the obfuscated WebSocket client library's connection handler (an Autobahn-style
 * WebSocketConnectionHandler), which no registry serves. Callbacks arrive on the main thread.
 */
package a.a.a;

public class d {
    /** The socket is open. */
    public void a() {
    }

    /** The socket closed, with the reason. */
    public void a(String reason) {
    }

    /** A text message arrived. */
    public void b(String message) {
    }
}
