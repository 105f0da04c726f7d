/*
 * Stand-in for the analytics event-hit builder the app names com.google.android.gms.analytics.g.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {

    private final Map<String, String> hit = new HashMap<>();

    public g() {
        hit.put("&t", "event");
    }

    /** Category. */
    public g a(String category) {
        return a("&ec", category);
    }

    /** Action. */
    public g b(String action) {
        return a("&ea", action);
    }

    /** Label. */
    public g c(String label) {
        return a("&el", label);
    }

    public g a(String key, String value) {
        // A null key is stored, unlike the analytics library, which ignores it.
        hit.put(key, value);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
