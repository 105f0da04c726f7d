/*
 * Holds the single EventTracker, created when this class is first initialized, which the JVM does
 * once and thread-safely.
 */
package com.obnebex.common.analytics.events;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;

final class EventTrackerHolder {
    static final EventTracker INSTANCE = new EventTracker(V360Application.getAppContext(), R.xml.google_tracker);
}
