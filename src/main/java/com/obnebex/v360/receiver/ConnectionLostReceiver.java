package com.obnebex.v360.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.v360.activities.connection.ConnectionLostActivity;

public class ConnectionLostReceiver extends BroadcastReceiver {
    private Activity activity;

    public ConnectionLostReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.obnebex.intent.action.CONNECTION_LOST")) {
            // The screen is only opened over an activity that still exists and is not finishing.
            if ((this.activity != null) && (!this.activity.isFinishing())) {
                Intent connectionLostIntent = new Intent(this.activity, ConnectionLostActivity.class);
                // SINGLE_TOP | EXCLUDE_FROM_RECENTS | REORDER_TO_FRONT
                connectionLostIntent.setFlags(545390592);
                // Started from the held activity, which is also the context Android hands to a
                // receiver the activity registered.
                this.activity.startActivity(connectionLostIntent);
            }
        }
    }
}
