/*
 * Polls for Wi-Fi information over Bluetooth. scheduleCheck sets a repeating alarm that broadcasts
 * the CHECK_WIFI action, and each such broadcast received here asks the connected Bluetooth camera
 * model for Wi-Fi info. isTagActive only asks the shared BluetoothState whether it is connected to
 * the given tag.
 */
package com.obnebex.v360.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.obnebex.v360.data.state.BluetoothState;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.model.bluetooth.BluetoothCameraModel;

public class WifiSwitcher extends BroadcastReceiver {
    private static LogManager log = LogManager.getLogger(WifiSwitcher.class);

    public static boolean isTagActive(Context context, String tag) {
        return BluetoothState.getInstance(context).isConnectedTo(tag);
    }

    public static void scheduleCheck(Context context) {
        // Starts now and repeats about every 7000 ms; the repeat is inexact, so the system may
        // shift deliveries.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 10, new Intent("com.obnebex.v360.action.CHECK_WIFI"), 0);
        ((AlarmManager) context.getSystemService("alarm")).setInexactRepeating(1, System.currentTimeMillis(), 7000, broadcast);
    }

    /**
     * Rebuilds the same PendingIntent, with request code 10 and the same action, so the alarm
     * manager matches it and cancels the alarm set by scheduleCheck.
     */
    public static void cancelCheck(Context context) {
        ((AlarmManager) context.getSystemService("alarm")).cancel(PendingIntent.getBroadcast(context, 10, new Intent("com.obnebex.v360.action.CHECK_WIFI"), 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.obnebex.v360.action.CHECK_WIFI")) {
            BluetoothCameraModel model = V360Application.getModel().getBluetoothConnection();
            // With no model or no live connection the broadcast is ignored, while the alarm keeps
            // firing.
            if ((model != null) && (model.isConnected())) {
                log.debug("Check for wifi connection");
                model.requestWifiInfo();
            }
        }
    }

}
