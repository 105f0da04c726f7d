/*
 * Told of camera request outcomes: onConnected on success, onError with a code.
 */
package com.obnebex.v360.data.network;

public interface ConnectionListener {
  void onError(int code);
  void onConnected();
}
