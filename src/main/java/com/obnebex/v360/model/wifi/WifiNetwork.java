package com.obnebex.v360.model.wifi;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.obnebex.v360.R;

import java.io.Serializable;

/**
 * A scanned Wi-Fi network shown as a list row. Its summary holds the connection state and security
 * type, and an icon shows the signal level.
 */
public class WifiNetwork extends Preference implements Serializable {
    public int security;
    public String ssid;
    private int signal;
    private int connectionState;

    static {
        int[] securedState = new int[1];
        securedState[0] = R.attr.state_encrypted;
    }

    public WifiNetwork(Context paramContext, String paramString, int paramInt1, int paramInt2, int paramInt3) {
        super(paramContext);
        setWidgetLayoutResource(R.layout.preference_sta);
        this.ssid = paramString;
        this.security = paramInt1;
        this.signal = paramInt2;
        this.connectionState = paramInt3;
        setTitle(this.ssid);
        Context localContext = getContext();
        StringBuilder localStringBuilder = new StringBuilder();
        // connectionState 1 means connecting and 2 means connected; any other value adds no text.
        if (this.connectionState == 1) {
            localStringBuilder.append(localContext.getString(R.string.wifi_sta_connecting));
        } else if (this.connectionState == 2) {
            localStringBuilder.append(localContext.getString(R.string.wifi_sta_connected));
        }
        if (this.security != 0) {
            String str;
            // The first-item format is used when no state text came before it. Otherwise the
            // second-item format follows the state text. For example, connected with security 2
            // gives the connected text and then the second-item format filled with "WPA2 PSK".
            if (localStringBuilder.length() == 0) {
                str = localContext.getString(R.string.wifi_secured_first_item);
            } else {
                str = localContext.getString(R.string.wifi_secured_second_item);
            }
            // Security 0, or any value above 6, leaves the summary without a security part.
            if (this.security == 1) {
                localStringBuilder.append(String.format(str, new Object[]{"WEP"}));
            } else if (this.security == 2) {
                localStringBuilder.append(String.format(str, new Object[]{"WPA2 PSK"}));
            } else if (this.security == 3) {
                localStringBuilder.append(String.format(str, new Object[]{"WPA PSK"}));
            } else if (this.security == 4) {
                localStringBuilder.append(String.format(str, new Object[]{"WPA2 EAP"}));
            } else if (this.security == 5) {
                localStringBuilder.append(String.format(str, new Object[]{"WPA EAP"}));
            } else if (this.security == 6) {
                localStringBuilder.append(String.format(str, new Object[]{"802.1x"}));
            }
        }
        setSummary(localStringBuilder.toString());
    }

    @Override
    public boolean equals(Object paramObject) {
        if (this == paramObject)
            return true;
        if (paramObject == null)
            return false;
        if (getClass() != paramObject.getClass())
            return false;
        WifiNetwork localWifiNetwork = (WifiNetwork) paramObject;
        if (this.ssid == null) {
            return localWifiNetwork.ssid == null;
        }
        return this.ssid.equals(localWifiNetwork.ssid);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the SSID alone. A null SSID hashes to 31.
        int i = 0;
        if (this.ssid != null) {
            i = this.ssid.hashCode();
        }
        return i + 31;
    }

    @Override
    protected void onBindView(View paramView) {
        super.onBindView(paramView);
        // Signal buckets: below 25 gives level 0, 25–49 gives 1, 50–74 gives 2, and 75 or more
        // gives 3. For example, 60 gives level 2. Negative values fall into level 0.
        if (this.signal < 25) {
            ((ImageView) paramView.findViewById(R.id.signal)).setImageLevel(0);
        } else if (this.signal < 50) {
            ((ImageView) paramView.findViewById(R.id.signal)).setImageLevel(1);
        } else if (this.signal < 75) {
            ((ImageView) paramView.findViewById(R.id.signal)).setImageLevel(2);
        } else {
            ((ImageView) paramView.findViewById(R.id.signal)).setImageLevel(3);
        }
    }
}
