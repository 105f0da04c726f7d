/*
 * Stand-in for the obfuscated WebSocket client library's connection options (WebSocketOptions);
 * the callers only pass the defaults.
 */
package a.a.a;

public class x {
}
