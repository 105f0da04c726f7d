/*
 * Sends event and screen hits through a tracker object obtained from
 * com.google.android.gms.analytics.c for a given tracker resource id. Each event method fills a
 * new g instance with category (a), action (b) and an optional label (c). It then passes the
 * result of a() to the tracker.
 */
package com.obnebex.common.analytics.events;

import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.l;

public class AnalyticsTracker {

    private final l tracker;

    public AnalyticsTracker(Context context, int trackerID) {
        c analytics = c.a(context);
        tracker = analytics.a(trackerID);
    }

    public final void sendEvent(String category, String action) {
        tracker.a(new com.google.android.gms.analytics.g()
                .a(category)
                .b(action)
                .a());
    }

    public final void sendEventWithLabel(String category, String action, String label) {
        tracker.a(new com.google.android.gms.analytics.g()
                .a(category)
                .b(action)
                .c(label)
                .a());
    }

    public final void sendEventWithValue(String category, String action, String label, long value) {
        l t = tracker;
        com.google.android.gms.analytics.g builder = new com.google.android.gms.analytics.g()
                .a(category)
                .b(action)
                .c(label);
        // The numeric value is attached under the "&ev" key as decimal text, so 42 is sent as
        // "42".
        builder.a("&ev", Long.toString(value));
        t.a(builder.a());
    }

    public final void sendScreen(String screenName) {
        // The screen name goes to the tracker first, then a hit built from f is sent.
        tracker.a(screenName);
        tracker.a(new f().a());
    }
}
