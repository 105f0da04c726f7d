/*
 * Runs a camera's general settings page. onCreate binds the preferences from a resource, each user
 * change or click is sent to the active camera connection, and the page is redrawn from the
 * property-change events that connection sends back. onResume fetches the connection, registers as
 * its listener and requests a settings refresh, and onPause unregisters it, so events arrive only
 * while the page is resumed. All user edits except sensor panning are refused at the preference
 * level and appear only once the camera reports the new value, with a progress indicator shown in
 * between. Firmware check, download and install, Wi-Fi station scanning, Bluetooth pairing and
 * remote disassociation run as event-driven dialogs.
 */
package com.obnebex.v360.fragments.remotecontrol.settings;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.activities.remotecontrol.SettingsActivity;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.dialogs.BluetoothPasswordDialog;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.dialogs.StyledAlertDialog;
import com.obnebex.v360.dialogs.WifiApDialog;
import com.obnebex.v360.dialogs.WifiPasswordDialog;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.model.bluetooth.RemoteBluetoothDevice;
import com.obnebex.v360.model.wifi.WifiNetwork;
import com.obnebex.v360.views.settings.TextPreferenceValidator;
import com.obnebex.v360.views.settings.V360EditTextPreference;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GeneralSettingsFragment extends PreferenceFragment
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
    CountdownListener, TextPreferenceValidator {

  /**
   * Single-thread scheduler that polls the Wi-Fi list every 10 seconds. It is created on the first
   * station-scan click and shut down in onDestroy, so at most one poller runs per fragment
   * instance.
   */
  private ScheduledExecutorService deviceScanner;

  /**
   * Fetched anew in each onResume and null until the first one, which is why setPreferenceScreen
   * checks it before use.
   */
  protected CameraModel cameraController;
  private Preference appVersionPreference;
  private Preference serialNumberPreference;
  private Preference firmwareInstalledPreference;
  private Preference firmwareAvailablePreference;
  /**
   * Latest version string from a FirmwareCheckVersion event. firmwareMessagePrefix puts it on its
   * own line above the download and update status text.
   */
  private String firmwareCheckVersion;
  private Preference wifiScanPreference;
  private ListPreference wifiModePreference;
  private Preference accessPointPreference;
  private V360EditTextPreference adminPinPreference;
  private SwitchPreference spectatorPreference;
  private ListPreference usbModePreference;
  /**
   * Set by PowerSource events. While true, the USB mode list stays disabled, and USBMode events
   * update its value but keep the fixed disabled summary.
   */
  private boolean powerSourceUsb;
  private V360EditTextPreference guestPinPreference;
  private SwitchPreference sensorsPreference;
  private SwitchPreference autoflipPreference;
  private PreferenceScreen accessScreen;
  private SwitchPreference sensorPanning;
  private SwitchPreference powerPreference;
  private Preference forgetPreference;
  private V360EditTextPreference cameraNamePreference;
  private PreferenceScreen bluetoothScreen;
  private PreferenceScreen softwareScreen;
  /**
   * Access-point values cached from the AccessPoint* events so that the access-point dialog opens
   * filled with the camera's current settings.
   */
  private String accessPointSsid;
  private String accessPointPassword;
  private int accessPointSecurity;
  private int accessPointChannel;
  private PreferenceScreen stationScreen;
  private PreferenceScreen wifiScreen;



  /**
   * Returns to BluetoothActivity, clearing the activities above it, and finishes the host
   * activity. It is used after name, Wi-Fi mode and Wi-Fi credential changes when the model's mode
   * is 0, and two seconds after a firmware update status of 1.
   */
  final void openBluetoothActivity() {
    final Intent intent = new Intent(getActivity(), BluetoothActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    getActivity().finish();
  }

  /**
   * Builds the prefix for firmware status summaries: "" when no version is known (null or empty),
   * otherwise the version plus a newline. For example, "2.1" gives "2.1\n", so the summary shows
   * the version above the status message.
   */
  private String firmwareMessagePrefix() {
    return TextUtils.isEmpty(firmwareCheckVersion) ? "" : firmwareCheckVersion + "\n";
  }

  /**
   * Inflates pref_general and wires each preference to this fragment as its change or click
   * listener. The casts require the resource to declare exactly these preference types under these
   * keys, and the text preferences also take this fragment as their validator.
   */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // addPreferencesFromResource goes through setPreferenceScreen, which is reached here before
    // cameraController has been set.
    addPreferencesFromResource(R.xml.pref_general);

    // Flipping this switch only asks for confirmation; the switch state itself follows PowerStatus
    // events.
    powerPreference = (SwitchPreference) findPreference(getString(R.string.pref_key_powsta));
    powerPreference.setOnPreferenceChangeListener(this);

    forgetPreference = findPreference(getString(R.string.pref_key_forget));
    forgetPreference.setOnPreferenceClickListener(this);

    cameraNamePreference =
        (V360EditTextPreference) findPreference(getString(R.string.pref_key_cname));
    // The summary starts from the locally stored name, and propertyChange replaces both text and
    // summary once the camera reports its name.
    cameraNamePreference.setSummary(cameraNamePreference.getText());
    cameraNamePreference.setOnPreferenceChangeListener(this);
    cameraNamePreference.setValidator(this);

    sensorsPreference = (SwitchPreference) findPreference(getString(R.string.pref_key_sensors));
    sensorsPreference.setOnPreferenceChangeListener(this);

    autoflipPreference = (SwitchPreference) findPreference(getString(R.string.pref_key_autoflip));
    autoflipPreference.setOnPreferenceChangeListener(this);

    adminPinPreference = (V360EditTextPreference) findPreference(getString(R.string.pref_key_admpin));
    adminPinPreference.setOnPreferenceChangeListener(this);
    adminPinPreference.setValidator(this);

    guestPinPreference = (V360EditTextPreference) findPreference(getString(R.string.pref_key_usrpin));
    guestPinPreference.setOnPreferenceChangeListener(this);
    guestPinPreference.setValidator(this);

    usbModePreference = (ListPreference) findPreference(getString(R.string.pref_key_usb));
    usbModePreference.setOnPreferenceChangeListener(this);

    spectatorPreference =
        (SwitchPreference) findPreference(getString(R.string.pref_key_spectator));
    spectatorPreference.setOnPreferenceChangeListener(this);

    accessScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_access));
    accessScreen.setOnPreferenceClickListener(this);

    sensorPanning = (SwitchPreference) findPreference(getString(R.string.pref_key_gyro));
    sensorPanning.setOnPreferenceChangeListener(this);

    wifiScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_wifi));
    wifiScreen.setOnPreferenceClickListener(this);

    accessPointPreference = findPreference(getString(R.string.pref_key_ap));
    accessPointPreference.setOnPreferenceClickListener(this);

    // Uses the same key as stationScreen below, so both fields hold one preference.
    // onPreferenceClick tests the scan branch first, so clicks on it trigger a scan.
    wifiScanPreference = findPreference(getString(R.string.pref_key_st));
    wifiScanPreference.setOnPreferenceClickListener(this);

    stationScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_st));
    stationScreen.setOnPreferenceClickListener(this);

    bluetoothScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_bluetooth));
    bluetoothScreen.setOnPreferenceClickListener(this);

    wifiModePreference = (ListPreference) findPreference(getString(R.string.pref_key_wificonf));
    wifiModePreference.setSummary(wifiModePreference.getEntry());
    wifiModePreference.setOnPreferenceChangeListener(this);

    softwareScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_software));
    softwareScreen.setOnPreferenceClickListener(this);

    appVersionPreference = findPreference(getString(R.string.pref_key_appversion));
    // Shows the installed app's versionName. If the package lookup fails, the summary is left
    // unchanged.
    try {
      appVersionPreference.setSummary(getActivity().getPackageManager().getPackageInfo(
          getActivity().getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException ignore) {
    }

    serialNumberPreference =
        findPreference(getString(R.string.pref_key_serialnumber));

    firmwareInstalledPreference =
        findPreference(getString(R.string.pref_key_firmware_installed));

    firmwareAvailablePreference =
        findPreference(getString(R.string.pref_key_firmware_available));
    // Clicking the available-firmware entry starts a firmware check, the same as clicking the
    // software screen.
    firmwareAvailablePreference.setOnPreferenceClickListener(this);
  }

  /**
   * Keeps the framework's list layout and only turns off its overscroll effect.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    ListView lv = (ListView) view.findViewById(android.R.id.list);
    lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    return view;
  }

  /**
   * shutdownNow stops the Wi-Fi poller so that no scheduled request runs after the fragment is
   * gone. The field is nulled so that a later check sees no scanner.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (deviceScanner != null && !deviceScanner.isTerminated()) {
      deviceScanner.shutdownNow();
      deviceScanner = null;
    }
  }

  /**
   * Unregisters from the connection registered in onResume and returns orientation to the sensor.
   * These calls must stay paired with onResume, or events would reach a paused fragment.
   */
  @Override
  public void onPause() {
    super.onPause();
    cameraController.removeListener(this);
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }

  /**
   * Returning false tells the preference framework not to store newValue, so the widget keeps its
   * old state until a camera event sets it through propertyChange. Only sensor panning, which is
   * not sent to the camera, is accepted directly and skips the progress indicator. Every other
   * branch leaves the indicator on until the next propertyChange or countdown callback.
   */
  @Override
  public boolean onPreferenceChange(final Preference preference, final Object newValue) {
    if (preference.equals(sensorPanning)) {
      EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.SensorPanning,
          ((Boolean) newValue) ? "on" : "off");
      return true;
    } else {
      ((SettingsActivity) getActivity()).setProgressVisible(true);
      // The camera is powered off only if the user confirms in the dialog.
      if (preference.equals(powerPreference)) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
          @Override
          public void confirmDialog() {
            super.confirmDialog();
            cameraController.powerOff();
          }
        };
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_powsta);
        newFragment.setArguments(args);
        newFragment.show(fragmentManager, "fragment_powsta");
      } else if (preference.equals(cameraNamePreference)) {
        cameraController.setCameraName((String) newValue);
        // After the name is sent, a model mode of 0 shows a toast and sends the user back to the
        // Bluetooth screen.
        if (V360Application.getModel().getMode() == 0) {
          ToastHelper.show(R.string.settings_info_wifi);
          openBluetoothActivity();
        }
      } else if (preference.equals(sensorsPreference)) {
        cameraController.setSensors((Boolean) newValue);
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.SensorRecording,
            (Boolean) newValue ? "on" : "off");
      } else if (preference.equals(autoflipPreference)) {
        cameraController.setAutoflip((Boolean) newValue);
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.SensorAutoRotate,
            (Boolean) newValue ? "on" : "off");
      } else if (preference.equals(adminPinPreference)) {
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.AccessControl,
            "pin_changed");
        cameraController.setAdminPin((String) newValue);
      } else if (preference.equals(guestPinPreference)) {
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.AccessControl,
            "guest_pin_changed");
        cameraController.setGuestPin((String) newValue);
      } else if (preference.equals(spectatorPreference)) {
        cameraController.setGuestMode((Boolean) newValue);
      } else if (preference.equals(usbModePreference)) {
        // ListPreference values are strings; Integer.valueOf turns "2" into 2 and throws
        // NumberFormatException on a non-numeric entry value.
        cameraController.setUsbMode(Integer.valueOf((String) newValue));
      } else if (preference.equals(wifiModePreference)) {
        // As with the name, the mode is sent, and when the model mode is 0 a toast and a return to
        // the Bluetooth screen follow.
        cameraController.setWifiMode(Integer.valueOf((String) newValue));
        if (V360Application.getModel().getMode() == 0) {
          ToastHelper.show(R.string.settings_info_wifimode);
          openBluetoothActivity();
        }
      }
    }
    return false;
  }

  /**
   * Routes clicks to camera requests or dialogs. It returns true only for the forget entry, which
   * ends the framework's handling of that click; every other click returns false and is left to
   * the framework's further handling.
   */
  @Override
  public boolean onPreferenceClick(final Preference preference) {
    // For a PreferenceScreen, the framework opens its dialog in its own click handling before this
    // listener runs. The dialog's home icon, if present, is replaced with the preference's icon.
    if (preference instanceof PreferenceScreen) {
      final Dialog dialog = ((PreferenceScreen) preference).getDialog();
      final View v = dialog.getWindow().findViewById(android.R.id.home);
      if (v != null) {
        ((ImageView) v).setImageDrawable(preference.getIcon());
      }
    }

    // Forget only asks the camera for a check; the dialogs follow from the
    // DisassociateRemoteDeviceCheckResult event in propertyChange.
    if (preference.equals(forgetPreference)) {
      cameraController.checkDisassociateRemote();
      return true;
    } else if (preference.equals(accessPointPreference)) {
      final WifiApDialog wifiDialog = new WifiApDialog(getActivity(),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                final WifiApDialog dialog1 = (WifiApDialog) dialog;
                cameraController.setWifiCredentials(dialog1.getSsid(), dialog1.getPassword(),
                    dialog1.getSecurityIndex(), dialog1.getBandIndex());
                if (V360Application.getModel().getMode() == 0) {
                  ToastHelper.show(R.string.settings_info_wifi);
                  openBluetoothActivity();
                }
              }
              dialog.dismiss();
            }
          });
      wifiDialog.configure(accessPointSsid, accessPointPassword, accessPointSecurity,
          accessPointChannel);
      wifiDialog.show();
    } else if (preference.equals(firmwareAvailablePreference)) {
      // The check's outcome arrives later as FirmwareCheck and FirmwareCheckVersion events.
      cameraController.checkFirmware();
    } else if (preference.equals(wifiScanPreference)) {
      // Clears the station list, requests one scan at once and shows the "no devices" placeholder
      // until a StaticWifiList event replaces it.
      stationScreen.removeAll();
      cameraController.requestWifiList();
      final Preference scanning = new Preference(getActivity());
      scanning.setTitle(R.string.setting_title_stanodevices);
      stationScreen.addPreference(scanning);
      // The null check keeps repeated scan clicks from starting more pollers. After a first
      // 10-second delay, the runnable reads cameraController on each run, so it uses whichever
      // connection onResume last set.
      if (deviceScanner == null) {
        deviceScanner = Executors.newSingleThreadScheduledExecutor();
        deviceScanner.scheduleAtFixedRate(new Runnable() {
          @Override
          public void run() {
            cameraController.requestWifiList();
          }
        }, 10, 10, TimeUnit.SECONDS);
      }
    } else if (preference instanceof WifiNetwork) {
      final WifiNetwork network = (WifiNetwork) preference;
      final WifiPasswordDialog wifiDialog = new WifiPasswordDialog(getActivity(),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                final WifiPasswordDialog dialog1 = (WifiPasswordDialog) dialog;
                cameraController.connectStaticWifi(dialog1.getSsid(), dialog1.getUsername(),
                    dialog1.getPassword());
                if (V360Application.getModel().getMode() == 0) {
                  ToastHelper.show(R.string.settings_info_wifi);
                  openBluetoothActivity();
                }
              }
              dialog.dismiss();
            }
          });
      wifiDialog.setNetwork(network.ssid, network.security);
      wifiDialog.show();
    } else if (preference instanceof RemoteBluetoothDevice) {
      final RemoteBluetoothDevice device = (RemoteBluetoothDevice) preference;
      // The action depends on device state: 0 pairs, 3 opens a dialog where confirm connects and
      // cancel unpairs, and 5 disconnects. Any other state does nothing.
      if (device.getState() == 0) {
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.BT, "pair");
        cameraController.pairBluetoothDevice(device, true);
      } else if (device.getState() == 3) {
        // Puts the device title into the layout's tvDeviceName. As with every
        // ConfirmDialogFragment here, the layout id is passed in the "layout" argument.
        final ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
          @Override
          public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
            final View v = super.onCreateView(inflater, container, savedInstanceState);
            final TextView deviceName = (TextView) v.findViewById(R.id.tvDeviceName);
            deviceName.setText(device.getTitle());
            return v;
          }

          @Override
          public void cancelDialog() {
            super.cancelDialog();
            EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.BT,
                "unpair");
            cameraController.pairBluetoothDevice(device, false);
          }

          @Override
          public void confirmDialog() {
            super.confirmDialog();
            EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.BT,
                "connect");
            cameraController.connectBluetoothDevice(device, true);
          }
        };
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_bluetooth_pair);
        newFragment.setArguments(args);
        newFragment.show(getChildFragmentManager(), "fragment_bluetooth");
      } else if (device.getState() == 5) {
        cameraController.connectBluetoothDevice(device, false);
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.BT,
            "disconnect");
      }
    } else if (preference.equals(bluetoothScreen)) {
      // Search results arrive as BluetoothDeviceUpdate events, which rebuild this screen.
      cameraController.startBluetoothSearch();
    } else if (preference.equals(softwareScreen)) {
      cameraController.checkFirmware();
    }
    return false;
  }

  /**
   * Both countdown callbacks only hide the progress indicator; seconds is not used.
   */
  @Override
  public void onTimeChanged(final int seconds) {
    ((SettingsActivity) getActivity()).setProgressVisible(false);
  }

  @Override
  public void onFinished() {
    ((SettingsActivity) getActivity()).setProgressVisible(false);
  }

  /**
   * Each resume takes the current active connection, so a connection change made while paused is
   * picked up. The refresh replies arrive as propertyChange events that fill in the screen, and
   * orientation is left to the user's choice until onPause.
   */
  @Override
  public void onResume() {
    super.onResume();
    cameraController = V360Application.getModel().getActiveConnection();
    cameraController.addListener(this);
    cameraController.refreshSettings(ApiEndpoint.GeneralSettings, ApiEndpoint.WifiSettings,
        ApiEndpoint.BaseStatus, ApiEndpoint.CameraInfo);
    final int currentOrientation = getResources().getConfiguration().orientation;
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
  }

  @Override
  public void onStart() {
    super.onStart();
    EventTracker.getInstance().sendScreen("general_settings");
  }

  /**
   * The camera name may be up to 12 characters and may be empty. PINs must be 1 to 12 characters:
   * "" fails with the empty error, and a 13-character value fails with the too-long error.
   */
  @Override
  public boolean validate(final V360EditTextPreference preference, final EditText editText) {
    boolean valid = false;
    if (preference.equals(cameraNamePreference)) {
      if (editText.getText().length() > 12) {
        editText.setError(getString(R.string.setting_validate_canamelength));
      } else {
        valid = true;
      }
    } else {
      if (editText.getText().length() == 0) {
        editText.setError(getString(R.string.setting_validate_emptyerror));
      } else if (editText.getText().length() > 12) {
        editText.setError(getString(R.string.setting_validate_toolongerror));
      } else {
        valid = true;
        editText.setError(null);
      }
    }
    return valid;
  }

  /**
   * Handles one camera event per call, matched by its property. Each event first hides the
   * progress indicator, and after the matching branch the root adapter is told to redraw so that
   * changed summaries and states appear.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    ((SettingsActivity) getActivity()).setProgressVisible(false);
    if (CameraProperty.CameraName.matches(evt)) {
      cameraNamePreference.setText((String) evt.getNewValue());
      cameraNamePreference.setSummary(cameraNamePreference.getText());
    } else if (CameraProperty.PowerStatus.matches(evt)) {
      // setChecked does not call the change listener, so mirroring camera values here never loops
      // back into onPreferenceChange.
      powerPreference.setChecked((Boolean) evt.getNewValue());
    } else if (CameraProperty.Sensors.matches(evt)) {
      sensorsPreference.setChecked((Boolean) evt.getNewValue());
    } else if (CameraProperty.Autoflip.matches(evt)) {
      autoflipPreference.setChecked((Boolean) evt.getNewValue());
    } else if (CameraProperty.GuestMode.matches(evt)) {
      final boolean on = (Boolean) evt.getNewValue();
      accessScreen
          .setSummary(on ? R.string.setting_summary_spectatoron : R.string.setting_summary_spectatoroff);
      spectatorPreference.setChecked(on);
    } else if (CameraProperty.USBMode.matches(evt)) {
      // The value is set before the summary because the entry label depends on it. The summary is
      // left alone while on USB power, so the disabled text stays.
      usbModePreference.setValue(String.valueOf(evt.getNewValue()));
      if (!powerSourceUsb) {
        usbModePreference.setSummary(usbModePreference.getEntry());
      }
    } else if (CameraProperty.PowerSource.matches(evt)) {
      powerSourceUsb = (Boolean) evt.getNewValue();
      if (powerSourceUsb) {
        usbModePreference.setEnabled(false);
        usbModePreference.setSummary(getString(R.string.setting_summary_usbdisabled));
      } else {
        usbModePreference.setEnabled(true);
        usbModePreference.setSummary(usbModePreference.getEntry());
      }
    } else if (CameraProperty.CameraInfoSerial.matches(evt)) {
      serialNumberPreference.setSummary((CharSequence) evt.getNewValue());
    } else if (CameraProperty.CameraInfoVersion.matches(evt)) {
      firmwareInstalledPreference.setSummary((CharSequence) evt.getNewValue());
    } else if (CameraProperty.FirmwareCheckVersion.matches(evt)) {
      // Stored even when empty, so firmwareMessagePrefix drops the prefix again. Only a non-empty
      // version is tracked and shown as the summary.
      firmwareCheckVersion = (String) evt.getNewValue();
      if (firmwareCheckVersion != null && !firmwareCheckVersion.isEmpty()) {
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.FirmwareAvailable,
            (String) evt.getNewValue());
        firmwareAvailablePreference.setSummary((CharSequence) evt.getNewValue());
      }
    } else if (CameraProperty.FirmwareCheck.matches(evt)) {
      // A value of 0 shows the not-available toast and 1 requests firmware status; other values
      // are ignored.
      switch ((Integer) evt.getNewValue()) {
        case 0:
          ToastHelper.show(R.string.firmware_error_na);
          break;
        case 1:
          cameraController.requestFirmwareStatus();
          break;
      }
    } else if (CameraProperty.FirmwareStatus.matches(evt)) {
      // Status 1 offers the download and 3 goes straight to the install prompt. Both dialogs use
      // the "fragment_firmware" tag, so an already open firmware dialog blocks a second one.
      switch ((Integer) evt.getNewValue()) {
        case 1:
          final ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
            @Override
            public void confirmDialog() {
              super.confirmDialog();
              EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.Firmware,
                  "download");
              cameraController.downloadFirmware();
              dismiss();
            }

            @Override
            public void cancelDialog() {
              super.cancelDialog();
              dismiss();
            }
          };
          Bundle args = new Bundle();
          args.putInt("layout", R.layout.dialog_firmware_download);
          newFragment.setArguments(args);
          if (getChildFragmentManager().findFragmentByTag("fragment_firmware") == null) {
            newFragment.show(getChildFragmentManager(), "fragment_firmware");
          }
          break;
        case 3:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_download_complete));
          showFirmwareInstallDialog();
          break;
      }
    } else if (CameraProperty.FirmwareDownloadStatus.matches(evt)) {
      // Download status 0 shows the preparing text, 2 shows complete and prompts for install, and
      // 3 and 4 both show failed; other values change nothing.
      switch ((Integer) evt.getNewValue()) {
        case 0:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_download_preparing));
          break;
        case 2:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_download_complete));
          showFirmwareInstallDialog();
          break;
        case 3:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_download_failed));
          break;
        case 4:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_download_failed));
          break;
      }
    } else if (CameraProperty.FirmwareDownloadProgress.matches(evt)) {
      // Progress only moves forward: with an old value of 40 and a new value of 45, the summary
      // becomes the version prefix plus the progress text formatted with "45%". A repeated or
      // lower value leaves the summary as it is.
      if ((Integer) evt.getNewValue() > (Integer) evt.getOldValue()) {
        firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
            + String.format(getString(R.string.firmware_download_progress), evt.getNewValue()
                + "%"));
      }
    } else if (CameraProperty.FirmwareUpdateStatus.matches(evt)) {
      // Status 1 posts openBluetoothActivity two seconds later on a Handler bound to the current
      // thread's looper. That call is skipped if the fragment has lost its activity by then, while
      // 0 and 2 only update the summary.
      switch ((Integer) evt.getNewValue()) {
        case 0:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_download_preparing));
          break;
        case 1:
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (getActivity() != null) {
                openBluetoothActivity();
              }
            }
          }, 2000);
          ToastHelper.show(R.string.notification_firmware_update_progress);
          break;
        case 2:
          firmwareAvailablePreference.setSummary(firmwareMessagePrefix()
              + getString(R.string.firmware_upgrade_failed));
          break;
      }
    } else if (CameraProperty.FirmwareError.matches(evt)) {
      // The dialog is built before the code is examined. Codes 100 to 108 each choose a message
      // and show the dialog, and any other code leaves it unshown.
      StyledAlertDialog dialog = new StyledAlertDialog(getActivity());
      dialog.setTitle(R.string.firmware_upgrade_failed);
      dialog.setCancelable(false);
      dialog.addOkButton(R.string.button_ok);
      switch ((Integer) evt.getNewValue()) {
        case 101:
          dialog.setMessage(R.string.firmware_error_connection);
          dialog.show();
          break;
        case 102:
          dialog.setMessage(R.string.firmware_error_battery);
          dialog.show();
          break;
        case 104:
          dialog.setMessage(R.string.firmware_error_memory);
          dialog.show();
          break;
        case 103:
          dialog.setMessage(R.string.firmware_error_download);
          dialog.show();
          break;
        case 100:
          dialog.setMessage(R.string.firmware_error_unknown);
          dialog.show();
          break;
        case 106:
          dialog.setMessage(R.string.firmware_error_download);
          dialog.show();
          break;
        case 107:
          dialog.setMessage(R.string.firmware_error_download);
          dialog.show();
          break;
        case 105:
          dialog.setMessage(R.string.firmware_error_unknown);
          dialog.show();
          break;
        case 108:
          dialog.setMessage(R.string.firmware_error_unknown);
          dialog.show();
          break;
      }
    } else if (CameraProperty.WifiConf.matches(evt)) {
      // Value and both summaries follow the camera. 0 disables both the access-point and station
      // entries, 1 enables only the access point, 2 enables only the station, and other values
      // leave both states unchanged.
      wifiModePreference.setValue(String.valueOf(evt.getNewValue()));
      wifiModePreference.setSummary(wifiModePreference.getEntry());
      wifiScreen.setSummary(wifiModePreference.getEntry());
      switch ((Integer) evt.getNewValue()) {
        case 0:
          accessPointPreference.setEnabled(false);
          stationScreen.setEnabled(false);
          break;
        case 1:
          accessPointPreference.setEnabled(true);
          stationScreen.setEnabled(false);
          break;
        case 2:
          accessPointPreference.setEnabled(false);
          stationScreen.setEnabled(true);
          break;
      }
    } else if (CameraProperty.AccessPointSSID.matches(evt)) {
      // Each AccessPoint* event updates its cached field; only the SSID is also shown, as the
      // access-point entry's summary.
      accessPointSsid = (String) evt.getNewValue();
      accessPointPreference.setSummary((String) evt.getNewValue());
    } else if (CameraProperty.AccessPointPassword.matches(evt)) {
      accessPointPassword = (String) evt.getNewValue();
    } else if (CameraProperty.AccessPointSecurity.matches(evt)) {
      accessPointSecurity = (Integer) evt.getNewValue();
    } else if (CameraProperty.AccessPointChannel.matches(evt)) {
      accessPointChannel = (Integer) evt.getNewValue();
    } else if (CameraProperty.StaticWifiList.matches(evt)) {
      @SuppressWarnings("unchecked")
      List<WifiNetwork> list = (List<WifiNetwork>) evt.getNewValue();
      // An empty result adds the placeholder only when nothing is shown yet.
      if (list.isEmpty()) {
        if (stationScreen.getPreferenceCount() == 0) {
          Preference scanning = new Preference(getActivity());
          scanning.setTitle(R.string.setting_title_stanodevices);
          stationScreen.addPreference(scanning);
        }
      } else {
        // A non-empty result first drops the placeholder when it is the first entry, matched by
        // its title.
        if (stationScreen.getPreferenceCount() > 0) {
          Preference scanning = stationScreen.getPreference(0);
          if (scanning != null && scanning.getTitle() != null
              && scanning.getTitle().equals(getString(R.string.setting_title_stanodevices))) {
            stationScreen.removePreference(scanning);
          }
        }
        // Each network is removed before it is added, so a network object already listed is not
        // listed twice, and it gets this fragment as its click listener. Entries missing from a
        // later result stay until the next scan click clears the screen.
        for (int i = 0; i < list.size(); i++) {
          final WifiNetwork network = list.get(i);
          stationScreen.removePreference(network);
          stationScreen.addPreference(network);
          network.setOnPreferenceClickListener(this);
        }
      }
    } else if (CameraProperty.BluetoothDeviceUpdate.matches(evt)) {
      @SuppressWarnings("unchecked")
      List<RemoteBluetoothDevice> list = (List<RemoteBluetoothDevice>) evt.getNewValue();
      // The Bluetooth list is rebuilt from scratch on each update. setOrder(i) keeps the displayed
      // order equal to the list order, so the third device gets order 2.
      bluetoothScreen.removeAll();
      if (list.isEmpty()) {
        Preference scanning = new Preference(getActivity());
        scanning.setTitle(R.string.setting_title_btnodevices);
        bluetoothScreen.addPreference(scanning);
      } else {
        for (int i = 0; i < list.size(); i++) {
          final RemoteBluetoothDevice device = list.get(i);
          bluetoothScreen.addPreference(device);
          device.setOrder(i);
          device.setOnPreferenceClickListener(this);
        }
      }
    } else if (CameraProperty.BluetoothDeviceRequestConfirm.matches(evt)) {
      // The confirmation cannot be dismissed without an answer, and the answer goes back to the
      // camera through confirmBluetoothDevice.
      final RemoteBluetoothDevice newValue = (RemoteBluetoothDevice) evt.getNewValue();
      FragmentManager fragmentManager = getChildFragmentManager();
      ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
          final View v = super.onCreateView(inflater, container, savedInstanceState);
          final TextView deviceName = (TextView) v.findViewById(R.id.tvDeviceName);
          deviceName.setText(getString(R.string.dialog_bluetooth_title, newValue.getTitle()));
          return v;
        }

        @Override
        public void cancelDialog() {
          super.cancelDialog();
          cameraController.confirmBluetoothDevice(newValue, false);
        }

        @Override
        public void confirmDialog() {
          super.confirmDialog();
          cameraController.confirmBluetoothDevice(newValue, true);
        }
      };
      Bundle args = new Bundle();
      args.putInt("layout", R.layout.dialog_bluetooth_confirm);
      newFragment.setArguments(args);
      newFragment.setCancelable(false);
      newFragment.show(fragmentManager, "fragment_confirm");
    } else if (CameraProperty.BluetoothDeviceRequestPassword.matches(evt)) {
      // The dialog is preset through setPassword with the device's address. On positive, the text
      // in R.id.password must parse as an int, a non-numeric entry sends nothing, and the dialog
      // is dismissed either way.
      final BluetoothPasswordDialog passwordDialog = new BluetoothPasswordDialog(getActivity(),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                final EditText et = (EditText) ((BluetoothPasswordDialog) dialog).findViewById(R.id.password);
                BluetoothPasswordDialog dialog1 = (BluetoothPasswordDialog) dialog;
                try {
                  cameraController.setBluetoothPassword(
                      dialog1.getPassword(), Integer.parseInt(et.getText().toString()));
                } catch (NumberFormatException ignore) {
                }
              }
              dialog.dismiss();
            }
          });
      passwordDialog.setPassword(((RemoteBluetoothDevice) evt.getNewValue()).getAddress());
      passwordDialog.setCancelable(false);
      passwordDialog.show();
    } else if (CameraProperty.DisassociateRemoteDeviceCheckResult.matches(evt)) {
      // When true, disassociateRemote is sent at once and the dialog's answer is passed on through
      // confirmDisassociateRemote. When false, a different layout is shown whose confirm alone
      // sends disassociateRemote. Both dialogs use "fragment_forget", so the result event can
      // close whichever one is open.
      if ((Boolean) evt.getNewValue()) {
        cameraController.disassociateRemote();
        FragmentManager fragmentManager = getChildFragmentManager();
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
          @Override
          public void cancelDialog() {
            super.cancelDialog();
            cameraController.confirmDisassociateRemote(false);
          }

          @Override
          public void confirmDialog() {
            super.confirmDialog();
            cameraController.confirmDisassociateRemote(true);
          }
        };
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_forget);
        newFragment.setArguments(args);
        newFragment.setCancelable(false);
        newFragment.show(fragmentManager, "fragment_forget");
      } else {
        FragmentManager fragmentManager = getChildFragmentManager();
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
          @Override
          public void confirmDialog() {
            super.confirmDialog();
            EventTracker.getInstance().track(TrackingCategory.Setting,
                TrackingAction.DisconnectRemote);
            cameraController.disassociateRemote();
          }
        };
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_forget_notconnected);
        newFragment.setArguments(args);
        newFragment.setCancelable(false);
        newFragment.show(fragmentManager, "fragment_forget");
      }
    } else if (CameraProperty.DisassociateRemoteDeviceResult.matches(evt)) {
      // After the result toast, any open forget dialog is found by its tag and dismissed.
      if ((Boolean) evt.getNewValue()) {
        ToastHelper.show(V360Application.getAppContext().getString(
            R.string.notification_forget_success));
      } else {
        ToastHelper.show(V360Application.getAppContext().getString(
            R.string.notification_forget_failed));
      }
      final ConfirmDialogFragment dialogFragmentByTag =
          (ConfirmDialogFragment) getChildFragmentManager().findFragmentByTag("fragment_forget");
      if (dialogFragmentByTag != null) {
        dialogFragmentByTag.dismiss();
      }
    }
    ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
  }

  /**
   * When the screen being set has the software key and a connection exists, a firmware status
   * refresh is requested before the framework installs the screen. The null check matters for the
   * call made from addPreferencesFromResource in onCreate.
   */
  @Override
  public void setPreferenceScreen(final PreferenceScreen preferenceScreen) {
    if (preferenceScreen != null && preferenceScreen.getKey() != null
        && preferenceScreen.getKey().equals(getString(R.string.pref_key_software))
        && cameraController != null) {
      cameraController.refreshSettings(ApiEndpoint.FirmwareStatus);
    }
    super.setPreferenceScreen(preferenceScreen);
  }

  /**
   * Install prompt: confirm records the event and calls updateFirmware, whose outcome returns as
   * FirmwareUpdateStatus events, while cancel only dismisses. Nothing is shown while any
   * "fragment_firmware" dialog, download or install, is still in the child fragment manager.
   */
  private void showFirmwareInstallDialog() {
    final ConfirmDialogFragment newFragment = new ConfirmDialogFragment() {
      @Override
      public void cancelDialog() {
        super.cancelDialog();
        dismiss();
      }

      @Override
      public void confirmDialog() {
        super.confirmDialog();
        EventTracker.getInstance().track(TrackingCategory.Setting, TrackingAction.Firmware,
            "update");
        cameraController.updateFirmware();
      }
    };
    Bundle args = new Bundle();
    args.putInt("layout", R.layout.dialog_firmware_install);
    newFragment.setArguments(args);
    if (getChildFragmentManager().findFragmentByTag("fragment_firmware") == null) {
      newFragment.show(getChildFragmentManager(), "fragment_firmware");
    }
  }

}
