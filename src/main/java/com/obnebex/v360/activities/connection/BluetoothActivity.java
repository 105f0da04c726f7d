/*
 * Runs the camera discovery screen: it scans for nearby devices, lets the user pick one, and
 * connects to it over Wi-Fi or Bluetooth. onResume calls startScan, which posts a delayed start on
 * the shared Handler; DeviceScanner callbacks then feed found devices into DeviceSearchFragment. A
 * tap in onItemClick runs the selection animation and, 650 ms later, picks a connection path. That
 * path may go through PinActivity, whose result comes back in onActivityResult by request code.
 * The scanning and connecting flags gate these steps, and resetDeviceSelection is the shared way
 * back to the idle list.
 */
package com.obnebex.v360.activities.connection;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.github.clans.fab.FloatingActionMenu;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.font.FontContextWrapper;
import com.obnebex.common.util.reporting.ReportLogger;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.help.WebActivity;
import com.obnebex.v360.activities.onboarding.IntroOnboardingActivity;
import com.obnebex.v360.activities.remotecontrol.ViewerActivity;
import com.obnebex.v360.activities.videoeditor.ClipGallery;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.bluetooth.discovery.DeviceScanner;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.DiscoveryScanner;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.data.network.IpScanner;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.fragments.bluetooth.DeviceSearchFragment;
import com.obnebex.v360.views.connection.LineConnectionView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is the click listener for the device list, so onItemClick receives taps from
 * DeviceSearchFragment's adapter view. It also backs getSelectedBubble, which the list code uses
 * to tell the chosen bubble apart from the rest.
 */
public class BluetoothActivity extends CaligraphyActivity implements AdapterView.OnItemClickListener {
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult. CONNECT_STATE and
     * CONNECT_RETRY_STATE lead back to connectWifi, and PIN_REQUEST leads back to
     * connectBluetooth.
     */
    private static final int CONNECT_STATE          = 11;
    private static final int CONNECT_RETRY_STATE    = 12;
    private static final int PIN_REQUEST            = 13;

    /**
     * Intent extra keys read by the launched activities. They must match the keys those activities
     * look up.
     */
    private final static String INTENT_TAG_PIN      = "wrong-pin";
    private final static String INTENT_TAG_CLOUD    = "boot-wifi";
    private final static String INTENT_TAG_APQ      = "boot-apq";
    private final static String INTENT_TAG_URL      = "tag-link";
    private final static String BLUETOOTH_FRAGMENT  = "mBluetoothFragment";
    private final static String CONNECT_FRAGMENT    = "fragment_connect";
    private static final String INTENT_TAG_DEVICE   = "apq-device";

    /**
     * String resource shown for most connection failures.
     */
    private static final int TOAST                  = R.string.dialog_bluetooth_connect_error;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * True from the moment startScan is accepted until stopScan, including the delay before
     * discovery really starts. startScan refuses to run while it is set.
     */
    boolean scanning                                = false;
    /**
     * True while a selection is being connected. It blocks new taps and new scans, and
     * resetDeviceSelection clears it at once, before any animation.
     */
    boolean connecting                              = false;
    /**
     * Replaced by a fresh instance on every initDiscovery call, so only the newest scanner is
     * started or stopped.
     */
    DeviceScanner discoveryScanner;
    V360Device selectedDevice;
    View selectedBubble;
    DeviceSearchFragment deviceFragment;

    /**
     * Held as fields so stopScan and startScanRunnable can remove pending posts from the handler
     * by identity.
     */
    Runnable timeoutRunnable;
    Runnable startScanRunnable;
    Handler handler;
    /**
     * Set once the retry PIN screen returns. It switches the 403 and 421 failure paths in
     * connectWifi to their retry branches.
     */
    boolean wrongPin;

    /**
     * IPs with a Wi-Fi connect in flight, so a second connectWifi for the same IP is ignored until
     * the first one ends.
     */
    private Set<String> connectingIps;

    /**
     * Floating action menu for the gallery, help and intro shortcuts; onBackPressed closes it
     * before leaving the screen.
     */
    FloatingActionMenu fabMenu;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the views inflated by this activity pick up the wrapper's
        // fonts.
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        fabMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        findViewById(R.id.action_gallery).setOnClickListener(clickListener);
        findViewById(R.id.action_help).setOnClickListener(clickListener);
        findViewById(R.id.action_intro).setOnClickListener(clickListener);

        handler = new Handler();

        // On first launch the search fragment is added. After recreation the fragment manager
        // restores it, and the saved reference is fetched again instead of adding a duplicate.
        if (savedInstanceState == null) {
            deviceFragment = new DeviceSearchFragment();
            getFragmentManager().beginTransaction().add(R.id.container, deviceFragment).commit();
        } else {
            deviceFragment = (DeviceSearchFragment) getFragmentManager().getFragment(savedInstanceState, BLUETOOTH_FRAGMENT);
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // With no Bluetooth adapter the screen finishes. Calling finish in onCreate sends the
        // platform straight to onDestroy, so onResume never runs startScan against a null adapter.
        if (bluetoothAdapter == null) {
            finish();
            return;
        }

        // Ends a scan that is still running 15 s after it started. It logs the number of devices
        // found with the "timeout" label.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    EventTracker.getInstance().track(TrackingCategory.Connection, TrackingAction.Discover, "timeout", (long) deviceFragment.getDeviceCount());
                    stopScan();
                }
            }
        };

        // Creates a scanner early so discoveryScanner is not null before the first startScan.
        // startScan replaces it anyway.
        initDiscovery();

        // Created here because connectWifi and markConnecting both depend on this set.
        connectingIps = new HashSet<>();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Track entry into Discover Activity
        EventTracker.getInstance().sendScreen("discover_camera");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ensure we are scanning each time we come to this view
        startScan();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the fragment reference under BLUETOOTH_FRAGMENT so that onCreate can fetch the
        // same instance after recreation.
        getFragmentManager().putFragment(outState, BLUETOOTH_FRAGMENT, deviceFragment);
    }


    /**
     * Initiates a scan for Bluetooth devices and begins an animation on the device list.
     * The scan runs for 15 seconds.
     */
    public final void startScan() {
        // Only attempt to start if we are not already scanning or connecting
        if (!scanning && !connecting) {
            // Make sure we are deselected when we try to scan
            resetDeviceSelection(false);
            // Start delay: 1000 ms by default, 300 ms when existing results are cleared, 6000 ms
            // when Bluetooth had to be switched on. The Bluetooth check comes last, so an off
            // adapter with a non-empty list gets 6000.
            long delay = 1000;
            // A list that already holds devices is cleared before a new scan, so entries from the
            // last scan do not stay on screen.
            if (deviceFragment != null && deviceFragment.getDeviceCount() > 0) {
                deviceFragment.reset();
                delay = 300;
            }

            // Make sure that bluetooth is enabled and if not, enable it
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                // enable() returns before the radio is ready, so the long delay gives the adapter
                // time to turn on before scanning starts.
                delay = 6000;
            }

            // Set before the delayed start so that a second onResume or startScan in that window
            // is refused. stopScan can also cancel the pending start.
            scanning = true;
            // A new scanner each time ensures a scanner that was stopped earlier is never
            // restarted.
            initDiscovery();

            // The scan itself runs only after the delay. The timeout is removed and posted again,
            // so only the latest scan's 15 s window is live.
            startScanRunnable = new Runnable() {
                @Override
                public void run() {
                    // Only start searching while the activity is still open
                    if (!isFinishing()) {
                        deviceFragment.startSearching();
                        scanning = true;
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, 15 * 1000);
                        discoveryScanner.startScan(15 * 1000);
                    }
                }
            };
            // stopScan removes this runnable by reference, so leaving the screen during the delay
            // stops the scan from starting.
            handler.postDelayed(startScanRunnable, delay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-scan stops discovery and logs the device count with the "left"
        // label.
        if (scanning) {
            EventTracker.getInstance().track(TrackingCategory.Connection, TrackingAction.Discover, "left", (long) deviceFragment.getDeviceCount());
            stopScan();
        }
    }

    /**
     * Called when the user selects a device from the list. Runs the selection animation and
     * then starts the connection to the selected device.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Interrupt the scan if we are already scanning.
        if (scanning) {
            EventTracker.getInstance().track(TrackingCategory.Connection, TrackingAction.Discover, "connecting", (long) deviceFragment.getDeviceCount());
            stopScan();
        }

        // Taps while a connection is in progress are ignored, so only one device is connected at a
        // time.
        if (!connecting) {
            // Assign the selected device
            selectedDevice = (V360Device) parent.getItemAtPosition(position);
            selectedBubble = view.findViewById(R.id.rlDeviceBubble);
            // Forces the tapped bubble fully opaque, in case an earlier selection left it faded.
            if (selectedBubble.getAlpha() != 1) {
                selectedBubble.setAlpha((float) 1.0);
            }
            // Animate the device to be selected
            ((TransitionDrawable) selectedBubble.getBackground()).startTransition(650);

            // Create the line connection between the center layout and selected device
            LineConnectionView connectionLine = (LineConnectionView) findViewById(R.id.lineConnection);
            ViewGroup rlDeviceList = (ViewGroup) findViewById(R.id.rlDeviceList);
            // The new line view is put back at the old view's index, so its drawing order among
            // the list's children stays the same.
            int insertIndex = rlDeviceList.indexOfChild(connectionLine);

            // Replace the existing line connection view
            rlDeviceList.removeViewAt(insertIndex);
            // A fresh LineConnectionView is built for each selection rather than reused. It draws
            // from the centre layout to the chosen bubble and uses the scroll view to follow its
            // position.
            connectionLine = new LineConnectionView(getApplicationContext());
            connectionLine.setId(R.id.lineConnection);
            connectionLine.setScrollView((ScrollView) findViewById(R.id.scrollParent));
            connectionLine.setStartView((View) findViewById(R.id.rlCenterLayout));
            connectionLine.connectToView(selectedBubble);
            // Add the new line to the device list
            rlDeviceList.addView(connectionLine, insertIndex);

            // Animate the line to appear
            ObjectAnimator animator = ObjectAnimator.ofFloat(connectionLine, View.ALPHA, 0, 1);
            animator.setDuration(650);
            animator.start();

            // Fade out the rest of the devices
            DeviceSearchFragment searchFragment = deviceFragment;
            // Every other device view fades to the device_list_fade_out_level dimen. The bubble is
            // compared with getSelectedBubble to skip the chosen device.
            final List<View> deviceViews = searchFragment.getDeviceViews();

            // Get the transparency level of the devices which are unselected.
            TypedValue value = new TypedValue();
            searchFragment.getResources().getValue(R.dimen.device_list_fade_out_level, value, true);
            float transparency = value.getFloat();

            // Animate every unselected device to the required transparency
            for (int i = 0; i < deviceViews.size(); i++) {
                View deviceView = deviceViews.get(i);
                if (!deviceView.findViewById(R.id.rlDeviceBubble).equals(
                        ((BluetoothActivity) searchFragment.getActivity()).getSelectedBubble())) {
                    // Views already at the faded level are not animated again, which avoids a jump
                    // back to full opacity.
                    if (deviceView.getAlpha() != transparency) {
                        animator = ObjectAnimator.ofFloat(deviceView, View.ALPHA, 1, transparency);
                        animator.setDuration(650);
                        animator.start();
                    }
                }
            }

            // Pulses the bubble between 100% and 95% size around its centre. For example, a
            // 200×120 bubble pivots at (100, 60). It repeats forever with reversal until
            // resetDeviceSelection clears it.
            ScaleAnimation anim = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                    selectedBubble.getWidth() / 2.0f,
                    selectedBubble.getHeight() / 2.0f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setDuration(500);
            selectedBubble.startAnimation(anim);
            // Set only after the animations start. From here on, taps and scans are refused until
            // a reset or a finished connection clears it.
            connecting = true;

            // Assign the pin for the corresponding device to the camera model
            V360Application.getModel().getSettings().setPin(selectedDevice.getPin());
            // The PIN and name are saved into the model's settings before connecting, because
            // connectWifi and connectBluetooth read the PIN from there, not from the device.
            V360Application.getModel().getSettings().setDeviceName(selectedDevice.getName());

            // Start the connection once the selection animation has run
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay matches the 650 ms selection animation. A known IP takes the Wi-Fi
                    // path, a Bluetooth device takes the Bluetooth path, and a device with neither
                    // just has its selection reset.
                    if (selectedDevice.getIP() != null) {
                        EventTracker.getInstance().track(TrackingCategory.Connection, TrackingAction.Connect, "wifi");
                        // Provide the user with the correct dialog based upon the connection method
                        if (selectedDevice.hasPin()) {
                            // A device that already has a PIN connects at once. Otherwise
                            // PinActivity is opened with the wrong-pin extra set to true, and its
                            // result under CONNECT_STATE leads to connectWifi.
                            connectWifi(selectedDevice);
                        } else {
                            Intent intent = new Intent(BluetoothActivity.this, PinActivity.class);
                            intent.putExtra(INTENT_TAG_PIN, true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, CONNECT_STATE);
                        }
                    } else if (selectedDevice.getBluetoothDevice() != null) {
                        // Existing Bluetooth connections are released before a new one is made.
                        // Without a PIN, PinActivity is opened first and its PIN_REQUEST result
                        // leads to connectBluetooth.
                        if (selectedDevice.hasPin()) {
                            EventTracker.getInstance().track(TrackingCategory.Connection, TrackingAction.Connect, "bt");
                            DeviceManager.getInstance().releaseAll();
                            connectBluetooth(selectedDevice);
                        } else {
                            // Provide the user with the correct dialog based upon the connection method
                            Intent intent = new Intent(BluetoothActivity.this, PinActivity.class);
                            // REORDER_TO_FRONT brings an existing PinActivity forward instead of
                            // stacking a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, PIN_REQUEST);
                        }
                    } else {
                        // Reset without animation, because there is no way to reach the device.
                        resetDeviceSelection(false);
                    }
                }
            }, 650);

            // Log the serial of the device to attempt connection to.
            EventTracker.getInstance().track(TrackingCategory.Connection, TrackingAction.Serial, selectedDevice.getID());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open FAB menu, so the screen is only left when the menu is shut.
        if (fabMenu.isOpened()) {
            fabMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each shortcut closes the FAB menu without animation before starting its activity, so the
     * menu is shut when the user comes back.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.action_gallery:
                    intent = new Intent(BluetoothActivity.this, ClipGallery.class);
                    fabMenu.close(false);
                    BluetoothActivity.this.startActivity(intent);
                    break;
                case R.id.action_help:
                    intent = new Intent(BluetoothActivity.this, WebActivity.class);
                    intent.putExtra(INTENT_TAG_URL, "http://www.vendor.example/support");
                    fabMenu.close(false);
                    BluetoothActivity.this.startActivity(intent);
                    break;
                case R.id.action_intro:
                    intent = new Intent(BluetoothActivity.this, IntroOnboardingActivity.class);
                    fabMenu.close(false);
                    BluetoothActivity.this.startActivity(intent);
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // The connect dialog is an anonymous subclass tied to this instance. On a configuration
        // change it is dismissed instead of being left for the fragment manager to recreate.
        if (isChangingConfigurations()) {
            Fragment prev = getFragmentManager().findFragmentByTag(CONNECT_FRAGMENT);
            if (prev != null) {
                 ((DialogFragment) prev).dismissAllowingStateLoss();
            }
        }
        super.onDestroy();
    }

    /**
     * Stops the scanning in progress
     */
    final void stopScan() {
        // Does nothing unless a scan is running. It cancels a start that is still pending, shows
        // the refresh state, and stops the scanner.
        if (scanning) {
            handler.removeCallbacks(startScanRunnable);
            deviceFragment.showRefreshState();
            scanning = false;
            discoveryScanner.stopScan();
        }
    }

    /**
     * Connects to the current selected Bluetooth Device via {@link com.obnebex.v360.data.bluetooth.discovery.DeviceManager}
     *
     * @param DEV the {@link com.obnebex.v360.data.bluetooth.discovery.V360Device} to attempt connection to
     */
    private void connectBluetooth(V360Device DEV){
        // APQ devices skip the direct Bluetooth handshake. The device ID and the Bluetooth device
        // go to LoadingActivity, and CLEAR_TOP drops the activities above it on the back stack.
        if (DEV != null){
            if (selectedDevice.isApq()) {
                connecting = false;

                // Store the device ID in the model
                V360Application.getModel().getSettings().setDeviceId(selectedDevice.getID());
                // Launch the LoadingActivity
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.putExtra(INTENT_TAG_APQ, true);
                intent.putExtra(INTENT_TAG_DEVICE, selectedDevice.getBluetoothDevice());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else {
                // Connect to the device over Bluetooth.
                DeviceManager.getInstance().createConnection(getApplicationContext(), DEV.getBluetoothDevice());
                // First stage: a true response means the link is up. The connection listener is
                // then swapped for one that only reports a later loss of the link, the status
                // listener is set, and the PIN is sent.
                DeviceManager.getInstance().setConnectionListener(new WifiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response is cast to a boolean, so this callback expects a Boolean
                        // from DeviceManager.
                        if ((boolean) response) {
                            connecting = false;
                            DeviceManager.getInstance().setConnectionListener(null);
                            // Once the link is up, a false status or a failure later on shows the
                            // error toast and stops Bluetooth.
                            DeviceManager.getInstance().setConnectionListener(new WifiCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    if (!(boolean) response) {
                                        ToastHelper.show(TOAST);
                                        DeviceManager.getInstance().stopBluetooth();
                                    }
                                }

                                @Override
                                public void onFailure(String error, int errorCode) {
                                    super.onFailure(error, errorCode);
                                    ToastHelper.show(TOAST);
                                    DeviceManager.getInstance().stopBluetooth();
                                }
                            });
                            // The status listener reports the answer to the PIN. Success clears
                            // the connection listener and opens LoadingActivity; failure is
                            // handled by error code below.
                            DeviceManager.getInstance().setStatusListener(new WifiCallback() {

                                @Override
                                public void onSuccess(Object response) {
                                    DeviceManager.getInstance().setConnectionListener(null);
                                    launchLoading();
                                }

                                @Override
                                public void onFailure(String error, int errorCode) {
                                    DeviceManager.getInstance().setConnectionListener(null);

                                    boolean removeDevice = true;

                                    // Code 13 opens PinActivity and keeps the selection, so the
                                    // PIN_REQUEST result can call connectBluetooth again. Codes 30
                                    // and 31 show the generic toast, 12 shows the blocked message,
                                    // and any other code shows the unknown-error message.
                                    switch (errorCode) {
                                        case 13:
                                            // Ask for the PIN
                                            connecting = true;
                                            Intent intent = new Intent(BluetoothActivity.this, PinActivity.class);
                                            startActivityForResult(intent, PIN_REQUEST);
                                            removeDevice = false;
                                            break;
                                        case 30:
                                            ToastHelper.show(TOAST);
                                            break;
                                        case 31:
                                            ToastHelper.show(TOAST);
                                            break;
                                        case 12:
                                            ToastHelper.show(R.string.network_error_blocked);
                                            break;
                                        default:
                                            ToastHelper.show(R.string.network_error_unknown);
                                    }

                                    // The selection is reset for every code except 13. Bluetooth
                                    // is stopped in all cases.
                                    if (removeDevice) {
                                        resetDeviceSelection(true);
                                    }
                                    DeviceManager.getInstance().stopBluetooth();
                                }
                            });
                            // Listeners are set before the PIN goes out, so the reply finds them
                            // in place.
                            DeviceManager.getInstance().sendMessage(V360Application.getModel().getSettings().getPin());
                        } else {
                            // A false response on the first stage clears the listener, resets the
                            // selection and shows the error toast.
                            DeviceManager.getInstance().setConnectionListener(null);
                            resetDeviceSelection(true);
                            ToastHelper.show(TOAST);
                            connecting = false;
                        }
                    }

                    @Override
                    public void onFailure(String error, int errorCode) {
                        // A failure on the first stage also stops Bluetooth and resets the
                        // selection.
                        super.onFailure(error, errorCode);
                        ToastHelper.show(TOAST);
                        DeviceManager.getInstance().stopBluetooth();
                        resetDeviceSelection(true);
                    }
                });

                // Stop the scanning
                DeviceManager.getInstance().stopBluetoothDiscovery();
            }
        }
    }

    /**
     * Connects to the current selected WiFi Device.
     * Upon a successful connection its IP address will also be stored in the CameraModel.
     *
     * NOTE: A device whose IP is already being connected to is skipped.
     *
     * @param device the {@link com.obnebex.v360.data.bluetooth.discovery.V360Device} to attempt connection to
     */
    private synchronized void connectWifi(final V360Device device) {
        // Skips a null device, a device with no IP, or an IP already in connectingIps. Both
        // callbacks below remove the IP again, so a retry can pass this check.
        if (device != null && device.getIP() != null && !connectingIps.contains(device.getIP())) {
            markConnecting(device, true);

            // The model's Wi-Fi connection is opened with the device's command and streaming
            // ports. The PIN from settings is then sent as the first command.
            V360Application.getModel().connectWifi(getApplicationContext(), device.getIP(), device.getPort(), device.getStreamingPort());
            V360Application.getModel().setMode(0);

            // Use the credentials to attempt connection.
            V360Application.getModel().getWifiConnection().sendCommand(V360Application.getModel().getSettings().getPin(), new WifiCallback() {
                @Override
                public void onSuccess(Object response) {
                    super.onSuccess(response);
                    // The IP is freed before moving on, so coming back to this screen can connect
                    // to the same device again.
                    markConnecting(device, false);
                    connecting = false;
                    // Record the SSID of the current connection.
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    ReportLogger.logSsid(wifiManager.getConnectionInfo().getSSID());

                    // Store the IP in the model
                    V360Application.getModel().getSettings().setHost(selectedDevice.getIP());

                    // The name reported by the Wi-Fi connection picks the next screen. CLEAR_TOP
                    // is used in both branches.
                    String serialNo = V360Application.getModel().getWifiConnection().getName();
                    // Session tokens starting with "H" go through LoadingActivity with the cloud
                    // flag. All others open the viewer directly.
                    if (serialNo.startsWith("H")) {
                        selectedDevice.setPin(V360Application.getModel().getSettings().getPin());
                        Intent intent = new Intent(BluetoothActivity.this, LoadingActivity.class);
                        intent.putExtra(INTENT_TAG_CLOUD, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BluetoothActivity.this.startActivity(intent);
                    } else {
                        // Otherwise launch the viewer directly
                        Intent intent = new Intent(BluetoothActivity.this, ViewerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BluetoothActivity.this.startActivity(intent);
                    }
                }

                @Override
                public void onFailure(String error, int errorCode) {
                    super.onFailure(error, errorCode);
                    // The IP is always freed. The UI is only touched while the activity is not
                    // finishing, because dialogs and startActivityForResult need a live activity.
                    markConnecting(device, false);
                    if (!isFinishing()) {
                        connecting = false;
                        Intent intent;
                        switch (errorCode) {
                            // 403 asks for the PIN again. On the first try it uses CONNECT_STATE.
                            // Once wrongPin is set, the extra is set to false and
                            // CONNECT_RETRY_STATE is used.
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                intent = new Intent(BluetoothActivity.this, PinActivity.class);
                                if (wrongPin) {
                                    intent.putExtra(INTENT_TAG_PIN, false);
                                    startActivityForResult(intent, CONNECT_RETRY_STATE);
                                } else {
                                    startActivityForResult(intent, CONNECT_STATE);
                                }
                                break;
                            case 421:   // Misdirected Request
                                // The first time, a non-cancelable connect dialog is shown:
                                // confirm opens the PIN screen under CONNECT_RETRY_STATE, cancel
                                // resets the selection. After a retry, wrongPin is cleared and the
                                // blocked message is shown instead.
                                if (!wrongPin) {
                                    // Show the connect dialog
                                    ConfirmDialogFragment fragment = new ConfirmDialogFragment() {
                                        @Override
                                        public void cancelDialog() {
                                            dismiss();
                                            resetDeviceSelection(true);
                                        }

                                        @Override
                                        public void confirmDialog() {
                                            Intent intent = new Intent(BluetoothActivity.this, PinActivity.class);
                                            intent.putExtra(INTENT_TAG_PIN, true);
                                            getActivity().startActivityForResult(intent, CONNECT_RETRY_STATE);
                                            dismiss();
                                        }
                                    };

                                    // The dialog reads its layout from the "layout" argument. It
                                    // is shown under CONNECT_FRAGMENT so that onDestroy can find
                                    // it.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("layout", R.layout.dialog_connect);
                                    fragment.setArguments(bundle);
                                    fragment.setCancelable(false);
                                    fragment.show(getFragmentManager(), CONNECT_FRAGMENT);
                                } else {
                                    wrongPin = false;
                                    ToastHelper.showLong(R.string.network_error_blocked);
                                    resetDeviceSelection(false);
                                }
                                break;
                            // 410 and any other code end the attempt with a long toast and a reset
                            // without animation.
                            case HttpURLConnection.HTTP_GONE:
                                ToastHelper.showLong(R.string.network_error_gone);
                                resetDeviceSelection(false);
                                break;
                            default:
                                ToastHelper.showLong(R.string.network_error_unknown);
                                resetDeviceSelection(false);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Changes to connectingIps are synchronized on the set itself, because the callbacks call this
     * outside connectWifi's own lock.
     */
    final void markConnecting(V360Device device, boolean connecting) {
        synchronized (connectingIps) {
            if (connecting) {
                connectingIps.add(device.getIP());
            } else {
                connectingIps.remove(device.getIP());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CONNECT_STATE: OK retries Wi-Fi with the same selected device, and any other result
        // resets the selection with animation.
        if (requestCode == CONNECT_STATE) {
            if (resultCode == Activity.RESULT_OK) {
                connectWifi(selectedDevice);
            } else {
                resetDeviceSelection(true);
            }
        } else if (requestCode == CONNECT_RETRY_STATE) {
            // wrongPin is set whatever the result, so a later 403 or 421 takes the retry branch.
            // Only an OK result reconnects.
            wrongPin = true;
            if (resultCode == Activity.RESULT_OK) {
                connectWifi(selectedDevice);
            }
        } else if (requestCode == PIN_REQUEST) {
            // PIN_REQUEST: OK retries Bluetooth, which sends the PIN now stored in settings.
            // Anything else resets.
            if (resultCode == Activity.RESULT_OK) {
                connectBluetooth(selectedDevice);
            } else {
                resetDeviceSelection(true);
            }
        } else {
            // Any other request code returning here also resets the selection.
            resetDeviceSelection(true);
        }
    }

    /**
     * Read by the fade loops to skip the chosen bubble. It returns null once resetDeviceSelection
     * has cleared it.
     */
    public final View getSelectedBubble() {
        return selectedBubble;
    }

    /**
     * Stores the selected device in the model and launches the LoadingActivity.
     */
    public final void launchLoading() {
        // The device keeps the PIN that worked, and its ID is stored before LoadingActivity opens
        // with CLEAR_TOP.
        selectedDevice.setPin(V360Application.getModel().getSettings().getPin());
        V360Application.getModel().getSettings().setDeviceId(selectedDevice.getID());
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resets the currently selected {@link com.obnebex.v360.data.bluetooth.discovery.V360Device}.
     * This will run a fade animation to reset the Device views to full opacity.
     *
     * @param fadeOut whether to animate the reset, using a 650ms delay and duration
     */
    private void resetDeviceSelection(final boolean fadeOut) {
        // Cleared at once, so new taps and scans are allowed even while the reset animation is
        // still waiting to run.
        connecting = false;

        // Delay by 650ms when animating
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view work runs after 650 ms when animated and at once otherwise. It is
                // skipped if the activity is finishing or nothing is selected, so two resets in a
                // row only undo the selection once.
                if (!isFinishing() && selectedBubble != null) {
                    // Un-animate and reset the chosen device bubble
                    ((TransitionDrawable) selectedBubble.getBackground()).reverseTransition(fadeOut ? 650 : 0);
                    // Ends the infinite pulse started in onItemClick. The field is cleared before
                    // the fade loop, so that loop's bubble comparison never matches.
                    selectedBubble.clearAnimation();
                    selectedBubble = null;

                    // Fade out the line connection
                    final LineConnectionView connectionLine = (LineConnectionView) findViewById(R.id.lineConnection);
                    // The line fades from opaque to clear and is made INVISIBLE when the animation
                    // ends, so it takes no part in drawing until the next selection.
                    ObjectAnimator lineAnimation = ObjectAnimator.ofFloat(connectionLine, View.ALPHA, 1, 0);
                    lineAnimation.setDuration(fadeOut ? 650 : 0);

                    lineAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            connectionLine.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    // Attempt to animate, but report a NullPointerException if it fails.
                    try {
                        // A NullPointerException while starting the line animation is handed to
                        // the reporting call instead of crashing the reset.
                        lineAnimation.start();
                    } catch (NullPointerException exception) {
                        com.b.a.a_2.a(exception);
                    }

                    // Reset the rest of the Device views
                    DeviceSearchFragment searchFragment = deviceFragment;
                    // Because selectedBubble is already null here, every device view that is not
                    // fully opaque animates from the faded level back to 1 over 650 ms.
                    List<View> deviceViews = searchFragment.getDeviceViews();
                    TypedValue value = new TypedValue();
                    searchFragment.getResources().getValue(R.dimen.device_list_fade_out_level, value, true);
                    float transparency = value.getFloat();
                    for (int i = 0; i < deviceViews.size(); i++) {
                        View deviceView = deviceViews.get(i);
                        if (!deviceView.findViewById(R.id.rlDeviceBubble).equals(
                                ((BluetoothActivity) searchFragment.getActivity()).getSelectedBubble())
                                && deviceView.getAlpha() != 1) {
                            ObjectAnimator deviceAnimation = ObjectAnimator.ofFloat(deviceView, View.ALPHA, transparency, 1);
                            deviceAnimation.setDuration(650);
                            deviceAnimation.start();
                        }
                    }
                }
            }
        }, fadeOut ? 650 : 0);
    }

    /**
     * Initialise the Bluetooth discovery.
     * This will provide callbacks to the Fragment used to display the devices connectable
     */
    private void initDiscovery() {
        // The scanner sends each found or changed device to the fragment, with null guards because
        // the fragment may not be set yet. Its own timeout is ignored, since timeoutRunnable ends
        // the scan.
        discoveryScanner = new DeviceScanner(getApplicationContext()) {
            @Override
            public void onTimeout() {
                // do nothing
            }

            @Override
            public void onDeviceUpdated(V360Device device) {
                if (deviceFragment != null) {
                    deviceFragment.updateDevice(device);
                }
            }

            @Override
            public void onDeviceAdded(V360Device device) {
                if (deviceFragment != null) {
                    deviceFragment.addDevice(device);
                }
            }

            @Override
            protected List<DiscoveryScanner> createScanners() {
                List<DiscoveryScanner> scanners = new ArrayList<>();

                // The scanners from the base class come first. One IpScanner is then added for
                // each stored device, using its saved IP and port.
                scanners.addAll(super.createScanners());

                for (V360Device stored: DeviceStore.loadDevices(getApplicationContext())) {
                    scanners.add(new IpScanner(this, getApplicationContext(), stored.getIP(), stored.getPort()));
                }

                return scanners;
            }
        };
    }
}
