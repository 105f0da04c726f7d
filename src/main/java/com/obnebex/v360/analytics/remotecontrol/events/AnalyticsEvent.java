package com.obnebex.v360.analytics.remotecontrol.events;

/**
 * The user actions and results that {@link ActionDispatcher} reports.
 */
public enum AnalyticsEvent {
    Shutter, Selftimer, Start, Stop, Enable, Disable, Notification
}
