/*
 * Receives a failing HTTP status, such as the ones the scan thread reports.
 */
package com.obnebex.v360.data.network;

public interface ErrorListener {
  void onError(int code);
}
