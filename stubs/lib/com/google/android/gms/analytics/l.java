/*
 * Stand-in for the analytics tracker the app names com.google.android.gms.analytics.l: each hit it
 * is given is written to the log with the current screen name; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class l {

    private String screenName;

    /** Sends a hit built by g or f. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit + (screenName != null ? " on " + screenName : ""));
    }

    /** Sets the screen name of later hits. */
    public void a(String screenName) {
        this.screenName = screenName;
    }
}
