/*
 * Binder returned by WifiConnectionService.onBind; it ignores the service argument and keeps no
 * reference, so it offers clients nothing beyond the binding itself.
 */
package com.obnebex.v360.services;

import android.os.Binder;

public final class WifiConnectionBinder extends Binder {
    public WifiConnectionBinder(WifiConnectionService service) {
    }
}
