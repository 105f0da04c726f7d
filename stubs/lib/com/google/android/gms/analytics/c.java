/*
 * Stand-in for the analytics service's entry point the app names com.google.android.gms.analytics.c
 * (not served by any registry here): it hands out trackers that log their hits and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

    private static c instance;

    private c() {
    }

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** A tracker configured by the given XML resource. */
    public l a(int configResId) {
        return new l();
    }
}
