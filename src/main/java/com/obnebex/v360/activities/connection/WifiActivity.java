/*
 * Finds the paired camera on the current Wi-Fi network and hands it to MainActivity. On resume,
 * the active connection model is asked for Wi-Fi info, and the answers arrive through
 * propertyChange. The IP event stores the address. An SSID event updates the screen and can start
 * an IpScanner once a scan is allowed. When the scan reports the saved device ID, the activity
 * waits one second, connects the Wi-Fi model to that address, sends the saved PIN, switches to
 * mode 0, initializes the model off the UI thread and opens MainActivity. The IP must be known
 * before the SSID event arrives, or no scan starts.
 */
package com.obnebex.v360.activities.connection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import com.obnebex.common.util.view.ViewUtils;
import com.obnebex.v360.data.state.BluetoothState;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.MainActivity;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.bluetooth.discovery.ScanCallback;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.data.network.IpScanner;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.model.wifi.WifiCameraModel;
import com.obnebex.v360.receiver.WifiSwitcher;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements CountdownListener only so the connection model can deliver property changes here; the
 * countdown callbacks do nothing.
 */
public class WifiActivity extends CaligraphyActivity implements CountdownListener
{
    private View           progressLayout;
    private View           settingsLayout;
    private View           progressPlaceholder;
    private TextView       titleText;
    private ImageView      progressBar;
    private AtomicBoolean  started;
    AtomicBoolean          connected;
    /**
     * Null until the first scan starts, which is why onPause checks it before stopping.
     */
    IpScanner              ipScanner;
    /**
     * Last address reported by a WifiInfoIP event; a scan starts only when it is non-empty.
     */
    String                 ipAddress;
    /**
     * Set in onResume and used in onPause, so listener registration and removal always target the
     * same model.
     */
    private CameraModel    connectionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        ImageButton skipBtn = (ImageButton) findViewById(R.id.btnSkip);
        skipBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system Wi-Fi picker by action string, and this screen stays open
                // underneath it.
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
            }
        });

        titleText = (TextView) findViewById(R.id.tvConfigureWifiTitle);
        progressPlaceholder = findViewById(R.id.rlProgressPlaceholder);
        progressLayout = findViewById(R.id.rlProgress);
        settingsLayout = findViewById(R.id.rlSettings);

        progressBar = (ImageView) findViewById(R.id.ivProgressBar);
        ViewUtils.startAnimation(progressBar);

        ImageView connectionIndicator = (ImageView) findViewById(R.id.pbConnectionProgress);
        ViewUtils.startAnimation(connectionIndicator);

        ImageView titleAnimation = (ImageView) findViewById(R.id.ivTitleAnimation);
        ViewUtils.startAnimation(titleAnimation);

        // started keeps the IP scan to one run at a time and is cleared when a pause stops the
        // scan before a match. connected records that the paired device was found, and it changes
        // what Up and Back do.
        started = new AtomicBoolean();
        connected = new AtomicBoolean();

        // Nothing in this class sets another result, so any caller waiting for one gets
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Wi-Fi discovery is stopped unless the mode is 1, which ConnectionLostDeviceListener sets
        // before its Bluetooth reconnect.
        if (V360Application.getModel().getMode() != 1)
            DeviceManager.getInstance().stopWifi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = true;

        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // Once the device is found, Up goes to MainActivity in mode 0, with CLEAR_TOP
                // dropping the screens above it. Either way this screen finishes.
                if (connected.get())
                {
                    V360Application.getModel().setMode(0);

                    Intent i = new Intent(WifiActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);
                }

                WifiActivity.this.finish();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // Matches the Up handling: a found device leads to MainActivity in mode 0.
        // super.onBackPressed() runs in both cases.
        if (connected.get())
        {
            V360Application.getModel().setMode(0);

            Intent i = new Intent(WifiActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (ipScanner != null)
        {
            ipScanner.stopScan();
            // If a match happened, started stays true and no second scan begins after resume.
            // Otherwise it becomes false, so the next SSID event can start a new scan.
            started.set(connected.get());
        }

        connectionModel.removeListener(this);
        // Pairs with scheduleCheck in onResume, so the check only runs while this screen is in
        // front.
        WifiSwitcher.cancelCheck(getApplicationContext());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        connectionModel = V360Application.getModel().getActiveConnection();
        connectionModel.addListener(this);
        // Requesting the WifiInfo endpoint leads to the SSID and IP property changes that
        // propertyChange handles.
        connectionModel.refreshSettings(new ApiEndpoint[]{ApiEndpoint.WifiInfo});

        WifiSwitcher.scheduleCheck(getApplicationContext());

        BluetoothState.getInstance(this).startScan();
    }

    @Override
    public final void onFinished()
    {
    }

    @Override
    public final void onTimeChanged(int secondsUntilFinished)
    {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // An empty SSID shows the placeholder. Otherwise the settings panel shows the SSID in
        // quotes, for example Home becomes "Home" inside the title string.
        if (CameraProperty.WifiInfoSSID.matches(evt))
        {
            String ssid = (String) evt.getNewValue();

            if (TextUtils.isEmpty(ssid))
            {
                progressPlaceholder.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.GONE);
            }
            else
            {
                progressPlaceholder.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.VISIBLE);

                titleText.setText(this.getString(R.string.dialog_wifi_connect_title, "\"" + ssid + "\""));
            }

            // The tag check runs for empty SSIDs too, and its result alone decides nothing.
            boolean tagged = WifiSwitcher.isTagActive(getApplicationContext(), ssid);

            // getAndSet comes last, so started flips only when the SSID is tagged and an IP is
            // known. If it came first, a missing IP would still claim the one scan slot.
            if (tagged && !TextUtils.isEmpty(ipAddress) && !started.getAndSet(true))
            {
                // The progress view replaces both the placeholder and the settings panel while the
                // scan runs.
                progressPlaceholder.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.GONE);

                ipScanner = new IpScanner(new ScanCallback()
                {
                    @Override
                    public void onDeviceFound(String deviceId, String description, String foundAddress)
                    {
                        String currentUnitId = V360Application.getModel().getSettings().getDeviceId();
                        // Devices with any other ID are ignored, and the scan keeps running.
                        if (currentUnitId.equals(deviceId))
                        {
                            // connected is set first, so Up and Back already lead to MainActivity
                            // during the one-second wait below.
                            connected.set(true);
                            ipScanner.stopScan();

                            WifiSwitcher.cancelCheck(getApplicationContext());

                            // Posting to the main looper runs the connection steps on the UI
                            // thread, whichever thread reports the match, after a 1000 ms delay.
                            new Handler(WifiActivity.this.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // DeviceManager's Wi-Fi link is dropped before the model
                                    // connects to the found address.
                                    DeviceManager.getInstance().disconnectWifi();
                                    V360Application.getModel().connectWifi(
                                            WifiActivity.this.getApplicationContext(), ipAddress, null, null);

                                    // Success and failure take the same path: mode 0, a background
                                    // initialize() call, then MainActivity. The command's outcome
                                    // does not change where the user ends up.
                                    V360Application.getModel().getWifiConnection()
                                            .sendCommand(V360Application.getModel().getSettings().getPin(), new WifiCallback()
                                            {
                                                @Override
                                                public void onFailure(String error, int code)
                                                {
                                                    super.onFailure(error, code);

                                                    // If the screen is already closing, nothing changes:
                                                    // the mode stays as it was and MainActivity is not
                                                    // opened.
                                                    if (!isFinishing())
                                                    {
                                                        V360Application.getModel().setMode(0);
                                                        final WifiCameraModel wifiModel = V360Application.getModel()
                                                                .getWifiConnection();

                                                        new AsyncTask<Void, Void, Void>()
                                                        {
                                                            @Override
                                                            protected Void doInBackground(Void... params)
                                                            {
                                                                // initialize() runs in doInBackground, off the UI
                                                                // thread.
                                                                wifiModel.initialize();
                                                                return null;
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Void result)
                                                            {
                                                                // Checked again because the screen may have started
                                                                // finishing while initialize() ran.
                                                                if (!isFinishing())
                                                                {
                                                                    Intent i = new Intent(WifiActivity.this, MainActivity.class);
                                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                    WifiActivity.this.startActivity(i);
                                                                    WifiActivity.this.finish();
                                                                }
                                                            }

                                                        }.execute();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(Object result)
                                                {
                                                    super.onSuccess(result);

                                                    // Same guard as the failure branch: a closing screen
                                                    // skips the switch to mode 0 and MainActivity.
                                                    if (!isFinishing())
                                                    {
                                                        V360Application.getModel().setMode(0);

                                                        final WifiCameraModel wifiModel = V360Application.getModel()
                                                                .getWifiConnection();

                                                        new AsyncTask<Void, Void, Void>()
                                                        {
                                                            @Override
                                                            protected Void doInBackground(Void... params)
                                                            {
                                                                wifiModel.initialize();
                                                                return null;
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Void result)
                                                            {
                                                                // Rechecked after the background initialize(), as in
                                                                // the failure branch.
                                                                if (!isFinishing())
                                                                {
                                                                    Intent i = new Intent(WifiActivity.this, MainActivity.class);
                                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                                    WifiActivity.this.startActivity(i);
                                                                    WifiActivity.this.finish();
                                                                }
                                                            }

                                                        }.execute();
                                                    }
                                                }
                                            });
                                }
                            }, 1000);
                        }
                    }

                    // A timeout does nothing: the progress view stays and started stays true, so
                    // no new scan begins until onPause resets the flag.
                    @Override
                    public void onTimeout()
                    {
                    }
                }, getApplicationContext(), ipAddress);

                ipScanner.startScan();
            }
        }
        else if (CameraProperty.WifiInfoIP.matches(evt))
        {
            // Storing the address does not start a scan. If the IP arrives after the SSID, the
            // scan waits for the next SSID event.
            ipAddress = (String) evt.getNewValue();
        }
    }
}
