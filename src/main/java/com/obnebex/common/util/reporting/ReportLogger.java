package com.obnebex.common.util.reporting;

/**
 * Records the Wi-Fi network of the current connection with the crash reports.
 */
public final class ReportLogger {

    private ReportLogger() {
    }

    public static void logSsid(String ssid) {
        com.b.a.a_2.a("wifi_ssid", normalizeSsid(ssid));
    }

    /** Android reports a named network's SSID in double quotes; this strips them. */
    public static String normalizeSsid(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
