/*
 * Binder returned by ShotglassSharingService.onBind; it keeps the service reference but exposes no
 * accessor, so clients get only the handle.
 */
package com.obnebex.v360.services;

import android.os.Binder;

public final class ShotglassBinder extends Binder {
    private ShotglassSharingService service;

    public ShotglassBinder(ShotglassSharingService service) {
        this.service = service;
    }
}
