/*
 * Process-wide event reporter built on AnalyticsTracker that turns TrackingCategory and
 * TrackingAction constants into their string values. The track methods send on every call.
 * trackOnce sends at most once per action for the life of this object, and remembers sent actions
 * in sentEvents.
 */
package com.obnebex.common.analytics.events;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class EventTracker extends AnalyticsTracker {

    /**
     * Keyed by action alone, so once an action is sent under one category, trackOnce skips it
     * under any other category or label.
     */
    private Set<TrackingAction> sentEvents;

    EventTracker(Context c, int trackerID) {
        super(c, trackerID);
        sentEvents = new HashSet<>();
    }

    public static EventTracker getInstance() {
        return EventTrackerHolder.INSTANCE;
    }

    public final void track(TrackingCategory category, TrackingAction action) {
        sendEvent(category.getValue(), action.getValue());
    }

    public final void track(TrackingCategory category, TrackingAction action, String label) {
        sendEventWithLabel(category.getValue(), action.getValue(), label);
    }

    public final void track(TrackingCategory category, TrackingAction action, String name, long value) {
        sendEventWithValue(category.getValue(), action.getValue(), name, value);
    }

    /**
     * Synchronized so the check and the add happen together. The action is recorded only after the
     * send returns, so a send that throws leaves it unrecorded.
     */
    public final synchronized void trackOnce(TrackingCategory category, TrackingAction action, String label) {
        if (sentEvents.contains(action)) {
            return;
        }
        sendEventWithLabel(category.getValue(), action.getValue(), label);
        sentEvents.add(action);
    }

    public final synchronized void trackOnce(TrackingCategory category, TrackingAction action, String label, int value) {
        if (sentEvents.contains(action)) {
            return;
        }
        // The int value widens to long for sendEventWithValue.
        sendEventWithValue(category.getValue(), action.getValue(), label, value);
        sentEvents.add(action);
    }
}
