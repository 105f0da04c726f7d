/*
 * Stand-in for the obfuscated WebSocket client library's checked exception (WebSocketException).
 */
package a.a.a;

public class h extends Exception {
    public h(String message, Throwable cause) {
        super(message, cause);
    }
}
