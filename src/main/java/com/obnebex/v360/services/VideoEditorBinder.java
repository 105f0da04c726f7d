/*
 * Binder returned by VideoEditorService.onBind. A bound client in the same process casts it and
 * calls getService to reach the service directly.
 */
package com.obnebex.v360.services;

import android.os.Binder;

public final class VideoEditorBinder extends Binder {
    private VideoEditorService service;

    public VideoEditorBinder(VideoEditorService service) {
        this.service = service;
    }
    public final VideoEditorService getService() {
        return this.service;
    }
}
