/*
 * Category names for analytics events. EventTracker sends each constant's string value, which
 * differs from the name for EULA ("terms_conditions") and ModeSetting ("mode_setting").
 */
package com.obnebex.common.analytics.events;

public enum TrackingCategory {

    Connection("connection"), Help("help"), Gallery("gallery"), Media("media"), Setting("setting"), Shutter("shutter"), LiveView("liveview"), Orientation("orientation"), ModeSetting("mode_setting"), SwitchToWifi("switch_to_wifi"), Cardboard("cardboard"),EULA("terms_conditions"),ONBOARDING("onboarding");

    private String value;

    private TrackingCategory(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
