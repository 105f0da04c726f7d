/*
 * Shows one Wi-Fi network as a settings Preference. The title is the SSID, the summary combines
 * connection state and security type, and the bound widget shows a four-level signal icon.
 * Equality and hashing use only the SSID, so entries for the same SSID with different signal or
 * state are equal.
 */
package com.obnebex.v360.model.wifi;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.obnebex.v360.R;

import java.io.Serializable;

public class WifiNetwork extends Preference implements Serializable {
    public int security;
    public String ssid;
    private int signal;
    private int connectionState;

    static {
        int[] securedState = new int[1];
        securedState[0] = R.attr.state_encrypted;
    }

    public WifiNetwork(Context context, String ssid, int security, int signal, int connectionState) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_sta);
        this.ssid = ssid;
        this.security = security;
        this.signal = signal;
        this.connectionState = connectionState;
        setTitle(this.ssid);
        Context preferenceContext = getContext();
        StringBuilder summary = new StringBuilder();
        // State 1 adds the connecting text and state 2 the connected text; any other state adds
        // nothing.
        if (this.connectionState == 1) {
            summary.append(preferenceContext.getString(R.string.wifi_sta_connecting));
        } else if (this.connectionState == 2) {
            summary.append(preferenceContext.getString(R.string.wifi_sta_connected));
        }
        if (this.security != 0) {
            String securedFormat;
            // The security phrase uses the first-item format when no state text came before it,
            // and the second-item format otherwise. For example, state 2 with security 2 yields
            // the connected text followed by the second-item format filled with "WPA2 PSK".
            if (summary.length() == 0) {
                securedFormat = preferenceContext.getString(R.string.wifi_secured_first_item);
            } else {
                securedFormat = preferenceContext.getString(R.string.wifi_secured_second_item);
            }
            // A nonzero security value outside 1 to 6 picks a format but appends nothing.
            if (this.security == 1) {
                summary.append(String.format(securedFormat, new Object[]{"WEP"}));
            } else if (this.security == 2) {
                summary.append(String.format(securedFormat, new Object[]{"WPA2 PSK"}));
            } else if (this.security == 3) {
                summary.append(String.format(securedFormat, new Object[]{"WPA PSK"}));
            } else if (this.security == 4) {
                summary.append(String.format(securedFormat, new Object[]{"WPA2 EAP"}));
            } else if (this.security == 5) {
                summary.append(String.format(securedFormat, new Object[]{"WPA EAP"}));
            } else if (this.security == 6) {
                summary.append(String.format(securedFormat, new Object[]{"802.1x"}));
            }
        }
        setSummary(summary.toString());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        // Uses an exact class comparison, so a subclass instance never equals a WifiNetwork.
        if (getClass() != other.getClass())
            return false;
        WifiNetwork network = (WifiNetwork) other;
        if (this.ssid == null) {
            return network.ssid == null;
        }
        return this.ssid.equals(network.ssid);
    }

    @Override
    public int hashCode() {
        int i = 0;
        if (this.ssid != null) {
            i = this.ssid.hashCode();
        }
        // Depends only on ssid, matching equals; a null ssid hashes to 31.
        return i + 31;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Signal is split into quarters: below 25 gives level 0, 25 to 49 level 1, 50 to 74 level
        // 2, and 75 or more level 3. So a signal of 60 shows level 2.
        if (this.signal < 25) {
            ((ImageView) view.findViewById(R.id.signal)).setImageLevel(0);
        } else if (this.signal < 50) {
            ((ImageView) view.findViewById(R.id.signal)).setImageLevel(1);
        } else if (this.signal < 75) {
            ((ImageView) view.findViewById(R.id.signal)).setImageLevel(2);
        } else {
            ((ImageView) view.findViewById(R.id.signal)).setImageLevel(3);
        }
    }
}
