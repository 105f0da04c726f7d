/*
 * Hosts the tabbed main screen for the model's active camera connection. onCreate registers this
 * activity for the connection's property changes and starts polling, or opens BluetoothActivity
 * and finishes when there is no connection. Property events drive one-shot SD card toasts, a
 * return to BluetoothActivity on power-off, and a WiFi-switch dialog that opens WifiActivity with
 * request code 10. Countdown values 401 or 403 re-send the stored PIN once, guarded by
 * reauthPending. Tab clicks pass the position to the device as its audio level, and onDestroy
 * stops polling, logs out and saves the pending WiFi switch as the tab position.
 */
package com.obnebex.v360.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.common.tabs.paging.SlidingTabLayout;
import com.obnebex.common.tabs.TabListener;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.common.view.idle.IdleTracker;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.AbstractConnectionAwareActivity;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.activities.connection.WifiActivity;
import com.obnebex.v360.activities.onboarding.RemoteControlOnboardingActivity;
import com.obnebex.v360.activities.remotecontrol.ViewerActivity;
import com.obnebex.v360.browse.MainTabsAdapter;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.fragments.remotecontrol.RemoteControlFragment;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.receiver.WifiSwitcher;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AbstractConnectionAwareActivity implements TabListener, IdleListener, CountdownListener {
    
    /**
     * Installed through setBackPressHandler and asked first in onBackPressed; null means Back
     * always takes the default path.
     */
    private BackPressHandler backPressHandler;
    MainTabsAdapter tabAdapter;
    private SlidingTabLayout tabLayout;
    private IdleTracker orientationLock;
    private Handler messageHandler;
    CameraModel device;
    /**
     * Set by onTimeChanged before the PIN is re-sent and cleared 5000 ms after a success, so
     * repeated countdown values 401 or 403 send only one PIN command at a time; after a failure it
     * stays set, but the activity finishes.
     */
    AtomicBoolean reauthPending = new AtomicBoolean();
    /**
     * True while a WiFi switch started from tab 1 is in progress; onDestroy stores it as
     * "tab-position" 1, otherwise 0.
     */
    private AtomicBoolean wifiSwitchPending = new AtomicBoolean();
    /**
     * Makes each SD error toast appear once until the SD status returns to a value outside 1 to 4;
     * it is saved as "mSDError" so a recreated activity does not repeat the toast.
     */
    private boolean sdErrorShown = false;
    /**
     * Follows the last WifiConf property (non-zero means true); promptWifiSwitch reads it to
     * choose between the disabled toast and the configure dialog.
     */
    private boolean wifiEnabled = false;
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 re-sends the stored PIN on RESULT_OK; request code 10 is the WifiActivity
        // started from either WiFi dialog.
        final WifiCallback response;
        switch(requestCode) {
            case 0:
                if(resultCode == Activity.RESULT_OK) {
                    response = new WifiCallback() {
                        @Override
                        public final void onFailure(String failureMessage, int statusCode) {
                            super.onFailure(failureMessage, statusCode);
                            switch(statusCode) {
                                // Status 421 shows a toast and falls through to default; with any
                                // status the activity then finishes.
                                case 421:
                                    ToastHelper.showLong(R.string.network_error_gone);
                                default:
                                    break;
                            }
                            MainActivity.this.finish();
                        }

                        @Override
                        public final void onSuccess(Object responseObject) {
                            super.onSuccess(responseObject);
                            // A device whose name does not start with "H" goes on to
                            // ViewerActivity with CLEAR_TOP and this activity finishes; a name
                            // such as "H5" stays on this screen.
                            if(MainActivity.this.device.getName().startsWith("H") == false) {
                                Intent viewerIntent = new Intent(MainActivity.this, ViewerActivity.class);
                                viewerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                MainActivity.this.startActivity(viewerIntent);
                                MainActivity.this.finish();
                            }
                            // Runs on both branches, so reauthPending is cleared 5 seconds after
                            // any successful PIN command.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    MainActivity.this.reauthPending.set(false); 
                                }
                            }, 5000L);
                        }
                    };
                    MainActivity.this.device.sendCommand(V360Application.getModel().getSettings().getPin(), response);
                }
                break;
            case 10:
                // If the WiFi screen is cancelled while tab 1 is current, tab 0 is reselected.
                if(resultCode == Activity.RESULT_CANCELED) {
                    this.getSupportActionBar();
                    if(this.tabAdapter.getCurrentPosition() == 1) {
                        this.tabAdapter.selectTab(0);
                    }
                }
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Short-circuit order matters: the handler is asked only when one is set, and a true
        // result consumes the press so super never runs.
        if(this.backPressHandler == null || this.backPressHandler.handleBackPressed() == false) {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the tab strip and starts the idle tracker; portrait shows the tabs again
        // and cancels the idle check, so the tracker runs only while the tab strip is hidden.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.tabLayout.setVisibility(View.GONE);
            this.orientationLock.markActive();
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.tabLayout.setVisibility(View.VISIBLE);
            this.orientationLock.cancelIdleCheck();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Compared against getConnectionMode() below to detect Bluetooth mode (0 is WiFi).
        final int bluetooth = 1;
        
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
        this.getSupportActionBar();
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayUseLogoEnabled(true);
        this.tabAdapter = new MainTabsAdapter(this, (ViewGroup)this.findViewById(R.id.tabHost), this.getFragmentManager());
        this.tabLayout = (SlidingTabLayout)this.findViewById(R.id.tabs);
        this.tabLayout.setAdapter(this.tabAdapter);
        this.tabLayout.tabListener = this;
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getInt("tab-position", 0);
        this.orientationLock = new IdleTracker(this);
        // Tab selection is posted through this handler rather than called directly;
        // promptWifiSwitch uses it to go back to tab 0 after onTabClicked has returned.
        this.messageHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                int tabIndex = msg.arg1;
                MainActivity.this.tabAdapter.selectTab(tabIndex);
            }
        };
        // On tablets the idle tracker is started at once, whatever the orientation.
        if(DeviceUtils.isTablet(this) == true) {
            this.orientationLock.markActive();
        }
        this.device = V360Application.getModel().getActiveConnection();
        // Without an active connection there is nothing to control, so the user is sent to
        // BluetoothActivity and this activity finishes.
        if(this.device == null) {
            Intent intent = new Intent(this, BluetoothActivity.class);
            this.startActivity(intent);
            this.finish();
        }
        else {
            this.device.addListener(this);
            this.device.startPolling();
            // Starts the device on audio level 0, the same value onTabClicked sends when tab 0 is
            // clicked.
            this.device.setAudioLevel(0);
            // The WiFi check is scheduled only in Bluetooth mode; onPause cancels it.
            if(V360Application.getModel().getMode() == bluetooth) {
                WifiSwitcher.scheduleCheck(this.getApplicationContext());
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The PIN-change prompt is offered only when launchIfNotOnboarded returns false.
        if(RemoteControlOnboardingActivity.launchIfNotOnboarded(this) == false) {
            V360Application.getModel().getSettings().promptPinChange(this);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // device may be null when onCreate found no connection, so each teardown step is guarded.
        if(this.device != null) {
            this.device.removeListener((PropertyChangeListener) this);
            this.device.stopPolling();
        }
        if(this.device != null) {
            this.device.logout();
        }
        // commit() writes the preference at once, before the activity is gone.
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putInt("tab-position", this.wifiSwitchPending.get() ? 1 : 0).commit();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            // Up always leads to BluetoothActivity and clears the activities above it, rather than
            // going back through the stack.
            case android.R.id.home:
                Intent upIntent = new Intent(this, BluetoothActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(upIntent);
                this.finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The WiFi dialog is dismissed and the scheduled WiFi check cancelled while paused;
        // onResume schedules the check again in Bluetooth mode.
        DialogFragment wifiDialog = (DialogFragment)this.getFragmentManager().findFragmentByTag("fragment_wifi");
        if(wifiDialog != null) {
            wifiDialog.dismiss();
        }
        WifiSwitcher.cancelCheck(this.getApplicationContext());
    }
    
    @Override
    public final void onTimeChanged(int secondsLeft) {
        super.onTimeChanged(secondsLeft);
        // Only the values 401 and 403 start a PIN re-send; every other value is ignored here.
        if(secondsLeft == 401 || secondsLeft == 403) {
            // getAndSet makes the check and the claim one atomic step, so only the first of
            // several such calls sends the PIN.
            if(this.reauthPending.getAndSet(true) == false) {
                final WifiCallback response = new WifiCallback() {
                    @Override
                    public final void onFailure(String failureMessage, int statusCode) {
                        super.onFailure(failureMessage, statusCode);
                        switch(statusCode) {
                            case 421:
                                ToastHelper.showLong(R.string.network_error_blocked);
                            default:
                                break;
                        }
                        MainActivity.this.finish();
                    }
                    
                    @Override
                    public final void onSuccess(Object responseObject) {
                        super.onSuccess(responseObject);
                        // After the 5 s delay the flag is cleared and live view on the
                        // remote-control tab is restarted, if that fragment exists.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                MainActivity.this.reauthPending.set(false);
                                RemoteControlFragment remoteControl = (RemoteControlFragment)MainActivity.this.tabAdapter.getFragment(0);
                                if(remoteControl != null) {
                                    remoteControl.startLiveViewIfReady();
                                }
                            }
                        }, 5000);
                    }
                };
                this.device.sendCommand(V360Application.getModel().getSettings().getPin(), response);
            }
        }
    }
    
    @Override
    public final void onFinished() {}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag written in onSaveInstanceState, defaulting to false when the key is
        // absent.
        if(savedInstanceState != null) {
            this.sdErrorShown = savedInstanceState.getBoolean("mSDError", false);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Asks for fresh base status, storage and general settings on every resume, so the
        // property events below arrive with current values.
        this.device.refreshSettings(new ApiEndpoint[] {ApiEndpoint.BaseStatus, ApiEndpoint.MediaStorageInfo, ApiEndpoint.GeneralSettings});
        // onPause cancels the WiFi check, so it is scheduled again here in Bluetooth mode.
        if(V360Application.getModel().getMode() == 1) {
            WifiSwitcher.scheduleCheck(this.getApplicationContext());
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mSDError", this.sdErrorShown);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if(RemoteControlOnboardingActivity.isOnboardingLaunched() == false) {
            if(CameraProperty.SDStatus.matches(event) == true) {
                // SD status 1 to 4 each show their own long toast once; for example status 2
                // followed by 3 shows only the first toast until a value outside 1 to 4 resets the
                // flag.
                switch(((Integer)event.getNewValue()).intValue()) {
                    case 1:
                        if(this.sdErrorShown == false) {
                            ToastHelper.showLong(R.string.sd_error_notdetected_long);
                            this.sdErrorShown = true;
                        }
                        break;
                    case 2:
                        if(this.sdErrorShown == false) {
                            ToastHelper.showLong(R.string.sd_error_full_long);
                            this.sdErrorShown = true;
                        }
                        break;
                    case 3:
                        if(this.sdErrorShown == false) {
                            ToastHelper.showLong(R.string.sd_error_format_long);
                            this.sdErrorShown = true;
                        }
                        break;
                    case 4:
                        if(this.sdErrorShown == false) {
                            ToastHelper.showLong(R.string.sd_error_unknown_long);
                            this.sdErrorShown = true;
                        }
                        break;
                    default:
                        this.sdErrorShown = false;
                        break;
                }
            }
            else if(CameraProperty.PowerStatus.matches(event) == true) {
                // A false power status means the camera has shut down: a short toast is shown and
                // the user returns to BluetoothActivity.
                if(((Boolean)event.getNewValue()).booleanValue() == false) {
                    ToastHelper.showShort(R.string.settings_info_shutdown);
                    Intent intent = new Intent(this, BluetoothActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                    this.finish();
                }
            }
            else if(CameraProperty.WifiConf.matches(event) == true) {
                // Any non-zero WifiConf value counts as enabled; 0 counts as disabled.
                this.wifiEnabled = ((Integer)event.getNewValue()).intValue() != 0;
            }
            else if(CameraProperty.WifiInfoSSID.matches(event) == true) {
                String ssid = (String)event.getNewValue();
                // When WifiSwitcher reports the SSID as active, the scheduled check is cancelled
                // so it cannot fire again while the switch dialog is shown.
                if(WifiSwitcher.isTagActive(this.getApplicationContext(), ssid) == true) {
                    WifiSwitcher.cancelCheck(this.getApplicationContext());
                    FragmentManager manager = this.getFragmentManager();
                    ConfirmDialogFragment confirmWifiDialog = new ConfirmDialogFragment() {
                        @Override
                        public final void cancelDialog() {
                            super.cancelDialog();
                            EventTracker.getInstance().track(TrackingCategory.SwitchToWifi, TrackingAction.Canceled);
                        }
        
                        @Override
                        public final void confirmDialog() {
                            super.confirmDialog();
                            Intent intent = new Intent(MainActivity.this, WifiActivity.class);
                            // Request code 10 routes the WifiActivity result to onActivityResult,
                            // where a cancel returns the user from tab 1 to tab 0.
                            this.getActivity().startActivityForResult(intent, 10);
                            EventTracker.getInstance().track(TrackingCategory.SwitchToWifi, TrackingAction.Connected);
                        }
                    };
                    Bundle arguments = new Bundle();
                    arguments.putInt("layout", R.layout.dialog_switch_wifi);
                    confirmWifiDialog.setArguments(arguments);
                    confirmWifiDialog.setCancelable(false);
                    // The "fragment_wifi" tag allows only one WiFi dialog at a time; onPause
                    // dismisses it by the same tag.
                    if(this.getFragmentManager().findFragmentByTag("fragment_wifi") == null) {
                        // Any exception from show is caught and ignored, leaving no dialog while
                        // the WiFi check stays cancelled.
                        try {
                            confirmWifiDialog.show(manager, "fragment_wifi");
                        }
                        catch(Exception ignored) {
                        }
                    }
                }
            }
        }
    }
    
    public final void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }
    
    final void setWifiSwitchPending(boolean wifiSwitchPending) {
        this.wifiSwitchPending.set(wifiSwitchPending);
    }
    
    public final void promptWifiSwitch() {
        // With WiFi disabled a short toast is shown and tab 0 is reselected; otherwise the
        // non-cancelable configure dialog offers to open WifiActivity.
        if(this.wifiEnabled == false) {
            ToastHelper.showShort(R.string.notification_wifi_disabled);
            Message message = new Message();
            message.arg1 = 0;
            // arg1 is the tab index that messageHandler passes to selectTab.
            this.messageHandler.sendMessage(message);
        }
        else {
            FragmentManager fragmentManager = this.getFragmentManager();
            ConfirmDialogFragment confirmWifiDialog = new ConfirmDialogFragment() {
                @Override
                public final void cancelDialog() {
                    super.cancelDialog();
                    // Cancelling clears the pending switch so onDestroy saves tab 0, and both
                    // buttons hand orientation back to the sensor.
                    MainActivity.this.setWifiSwitchPending(false);
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    EventTracker.getInstance().track(TrackingCategory.SwitchToWifi, TrackingAction.Canceled);
                }

                @Override
                public final void confirmDialog() {
                    super.confirmDialog();
                    Intent intent = new Intent(MainActivity.this, WifiActivity.class);
                    this.getActivity().startActivityForResult(intent, 10);
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    EventTracker.getInstance().track(TrackingCategory.SwitchToWifi, TrackingAction.Connected);
                }
            };
            Bundle extras = new Bundle();
            extras.putInt("layout", R.layout.dialog_configure_wifi);
            confirmWifiDialog.setArguments(extras);
            confirmWifiDialog.setCancelable(false);
            if(this.getFragmentManager().findFragmentByTag("fragment_wifi") == null) {
                // Orientation is held at the user setting only while the dialog is actually shown;
                // the dialog's buttons release it.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                confirmWifiDialog.show(fragmentManager, "fragment_wifi");
            }
        }
    }
    
    public final void restoreOrientation() {
        this.orientationLock.markActive();
    }
    
    @Override
    public final void onIdleChanged(boolean inUse) {
        // Idle changes reach the remote-control fragment only while tab 0 is current, and the cast
        // relies on tab 0 holding a RemoteControlFragment.
        if(this.tabAdapter.getCurrentPosition() == 0) {
            ((RemoteControlFragment)this.tabAdapter.getFragment(0)).onIdleChanged(inUse);
        }
    }
    
    @Override
    public final void onIdle() {}
    
    @Override
    public final boolean onTabClicked(int position) {
        boolean handled = false;
        Fragment idlingFragment = this.tabAdapter.getFragment(this.tabAdapter.getCurrentPosition());
        // The fragment of the tab being left is told it is idle before the tab switch is handled.
        if(idlingFragment != null && idlingFragment instanceof IdleListener) {
            ((IdleListener)idlingFragment).onIdle();
        }
        // In Bluetooth mode a click on tab 1 is consumed (returns true) and opens the WiFi prompt.
        // Every other click passes the position to setAudioLevel and returns false.
        if(V360Application.getModel().getMode() != 1 || position != 1) {
            this.device.setAudioLevel(position);
        }
        else {
            handled = true;
            // Marks the switch so onDestroy saves tab 1 until the dialog's cancel button clears
            // it.
            this.setWifiSwitchPending(true);
            this.promptWifiSwitch();
        }
        return handled;
    }
}
