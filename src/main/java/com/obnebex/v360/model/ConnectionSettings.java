/*
 * Holds the address, ports, device identity and PIN for a camera connection and builds HTTP, base
 * and WebSocket URLs from them. The secure flag, fixed at construction, chooses between the
 * https/wss and http/ws schemes for the base and WebSocket URLs. promptPinChange uses the device
 * address with DeviceStore to decide whether to show a PIN-change dialog.
 */
package com.obnebex.v360.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnebex.v360.R;
import com.obnebex.v360.activities.remotecontrol.SettingsActivity;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;

public final class ConnectionSettings {

    private String host;
    private String port;
    private String httpPort;

    private String deviceName;
    private String deviceAddress;
    private String deviceId;

    /**
     * Starts at the value promptPinChange treats as unchanged, so a new instance triggers the
     * prompt until setPin stores another value.
     */
    private String pin = "0000";

    private boolean secure;

    public ConnectionSettings(boolean secure) {
        this.secure = secure;
    }

    /**
     * Returns early unless DeviceStore reports the start flag enabled for this address; the flag
     * is cleared before the PIN is checked, whatever the PIN is.
     */
    public final void promptPinChange(final AppCompatActivity activity) {
        if (!DeviceStore.isStartEnabled(activity, deviceAddress)) {
            return;
        }
        DeviceStore.clearStartFlag(activity, deviceAddress, false);
        if ("0000".equals(pin)) {
            // PIN must be changed
            ConfirmDialogFragment confirmDlg = new ConfirmDialogFragment() {

                @Override
                public final void cancelDialog() {
                    super.cancelDialog();
                    dismiss();
                }

                @Override
                public final void confirmDialog() {
                    super.confirmDialog();
                    // Opens the settings screen at the access preference screen, named through the
                    // preference_screen extra.
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    intent.putExtra("preference_screen", getString(R.string.pref_key_access));
                    startActivity(intent);
                }
            };
            Bundle dialogArgs = new Bundle();
            // Passes the PIN-change layout to the dialog through its arguments bundle.
            dialogArgs.putInt("layout", R.layout.dialog_pin_change);
            confirmDlg.setArguments(dialogArgs);
            confirmDlg.show(activity.getFragmentManager(),
                    "fragment_pin_change");
        }
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getPin() {
        return pin;
    }

    public final void setPin(String pin) {
        this.pin = pin;
    }

    public final String getPort() {
        return port;
    }

    public final void setPort(String port) {
        this.port = port;
    }

    public final String getDeviceAddress() {
        return deviceAddress;
    }

    public final void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getHttpUrl() {
        return "http://" + host + ":" + (httpPort == null ? "80" : httpPort);
    }

    public final void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    /**
     * A null port defaults by scheme: 443 when secure, 80 (or the system property
     * v360.camera.port) otherwise. A null host is appended as
     * the text null.
     */
    public final String getBaseUrl() {
        StringBuilder builder = new StringBuilder();
        if (secure) {
            builder.append("https://");
            builder.append(host);
            builder.append(":");
            builder.append(port == null ? "443" : port);
        } else {
            builder.append("http://");
            builder.append(host);
            builder.append(":");
            builder.append(port == null ? System.getProperty("v360.camera.port", "80") : port);
        }

        return builder.toString();
    }

    /**
     * Follows the same host and port rules as getBaseUrl, so both URLs share one port and only the
     * scheme differs.
     */
    public final String getWebSocketUrl() {
        StringBuilder builder = new StringBuilder();
        if (secure) {
            builder.append("wss://");
            builder.append(host);
            builder.append(":");
            builder.append(port == null ? "443" : port);
        } else {
            builder.append("ws://");
            builder.append(host);
            builder.append(":");
            builder.append(port == null ? System.getProperty("v360.camera.port", "80") : port);
        }

        return builder.toString();
    }

}
