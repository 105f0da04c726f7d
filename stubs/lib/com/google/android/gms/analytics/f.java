/*
 * Stand-in for the analytics screen-view hit builder the app names com.google.android.gms.analytics.f.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        return hit;
    }
}
