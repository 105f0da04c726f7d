/*
 * Base activity that wraps its context for custom fonts and listens for a connection-lost
 * broadcast for as long as it is created. The receiver is registered in onCreate and unregistered
 * in onDestroy, so subclasses that override either must call super to keep the two paired. Of the
 * countdown callbacks, only onTimeChanged acts.
 */
package com.obnebex.v360.activities.connection;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.font.FontContextWrapper;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.receiver.ConnectionLostReceiver;

import java.beans.PropertyChangeEvent;

public abstract class AbstractConnectionAwareActivity extends CaligraphyActivity
  implements CountdownListener {

  private ConnectionLostReceiver connectionLostReceiver;
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(new FontContextWrapper(newBase));
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    connectionLostReceiver = new ConnectionLostReceiver(this);

    registerReceiver(connectionLostReceiver, new IntentFilter("com.obnebex.intent.action.CONNECTION_LOST"));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering needs the receiver set in onCreate; unregistering a receiver that was never
    // registered throws IllegalArgumentException.
    unregisterReceiver(connectionLostReceiver);
  }

  @Override
  public void onTimeChanged(int i) {
    // Only the value 410 shows a toast; every other value is ignored.
    switch (i) {
      // HTTP 410 Gone
      case 410:
        ToastHelper.showToast(R.string.network_error_gone);
        break;
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {

  }

  @Override
  public void onFinished() {

  }
}
