/*
 * Stand-in for the VLC for Android 1.x helper that holds the app's one libVLC player (no registry
 * serves it). It hands out a single LibVLC stand-in per process.
 */
package org.videolan.vlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

public final class VLCInstance {
    private static LibVLC instance;

    private VLCInstance() {
    }

    public static synchronized LibVLC getLibVlcInstance(Context context) {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    /**
     * The stand-in keeps no settings, so there is nothing to reset.
     */
    public static void resetLibVlcSettings(Context context) {
    }
}
